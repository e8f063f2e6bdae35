/**
 * Movement and collisions of items found in the game.
 */
public final class Actor extends GameObject{
	/**
	 * Bit mask handed to outOfBounds: 15 tests all four edges, while 1 tests only the left edge.
	 */
	private int boundsMask;
	int damage;
	/**
	 * While the item moves, this counts the edge bounces it has left; in state 2 it counts the
	 * updates left before removal.
	 */
	private byte frames = 0;

	public Actor(int x, int y, int type, int damage){
		this.x=x;
		this.y=y;
		boundsMask=15;
		state=1;
		// The item starts heading toward the horizontal middle, so an x above 12000 of the 24000
		// width moves left.
		velX=x>12000 ?  (short)-300 : (short)300;
		velY=GameCanvas.nextRandom() % 2 == 0 ? (short)-300 : (short)300;
		frames=6;
		this.damage=damage;
		this.type=(byte) type;
		// Types 0 to 4 drift left at 200 with no bounces and are removed only past the left edge;
		// other types keep the diagonal speed and six bounces.
		switch(type){

		case 0: 
			halfWidth=1400;
			halfHeight=1200;
			velX=-200;
			velY=0;
			frames=0;
			boundsMask=1;
			break;
			
		case 1:
			halfWidth=800;
			halfHeight=700;
			velX=-200;
			velY=0;
			frames=0;
			boundsMask=1;
			break;
	
		case 2:
			halfWidth=600;
			halfHeight=1200;
			velX=-200;
			velY=0;
			frames=0;
			boundsMask=1;
			break;
		case 3:
			halfWidth=600;
			halfHeight=900;
			velX=-200;
			velY=0;
			frames=0;
			boundsMask=1;
			break;
		case 4:
			halfWidth=600;
			halfHeight=700;
			velX=-200;
			velY=0;
			frames=0;
			boundsMask=1;
			break;
		default: 
			//do nothing
		}

	}
	
	public final void update(){
		// State 2 is the countdown after pickup, and it ends in state 0.
		if(state==2){
			frames--;
			if(frames==0) state=0;
		}
		else{
			if(GameCanvas.scrolling){
				x += velX;
				y += velY;
			}
	
			// bounce off the map edges while bounces remain
			if(frames>0){
				// Each edge hit uses one bounce, and a corner can use two in one update; top and
				// bottom use fixed margins of 2000 and 1000, not halfHeight.
				if(x - halfWidth <= 0){
					velX=(short)Math.abs(velX);
					frames--;
				}
				if(x + halfWidth >= 24000 ){
					velX=(short)(-Math.abs(velX));
					frames--;
				}
	
				if(y - 2000 <= 0){
					velY=(short)Math.abs(velY);
					frames--;
				}
				if(y + 1000 >= 32000 ){
					velY=(short)(-Math.abs(velY));
					frames--;
				}
			}
			
			byte destroyed=0;
			// Pickup is skipped while the player is in state 4 or 5.
			if(GameCanvas.player.state!=5 && GameCanvas.player.state!=4){
				if(super.collidesWith(GameCanvas.player)){
					destroyed=1;
					switch(this.type){
					//energy
					case 0: 
					case 1:
						GameCanvas.player.armor+=this.damage;
						// Armor is capped, so armor 20 plus damage 10 gives 25.
						if(GameCanvas.player.armor>25) GameCanvas.player.armor=25;
						break;
					case 2:
					case 3:
					case 4:
						GameCanvas.score+=this.damage;
						break;
					default:
					//do nothing
					}
				}
			}
			if(destroyed==1){
				// Types 2 to 4 stay visible for 10 more updates; types 0 and 1 vanish at once.
				if(this.type==2 || this.type==4 || this.type==3){
					state=2;
					this.frames=10;
				}else{	
					state=0;
				}
			}
			// This runs after a pickup too, so leaving the bounds can cut the state 2 countdown
			// short.
			if(super.outOfBounds(boundsMask)){
				state=0;
			}
			
		}
	}
	
}
