/*
 * Moves one shot per update, tests it against the actor list or the player, and draws it until a
 * hit plays the explosion frames. The constructor sets velocity and hitbox from type, update
 * moves, hits and culls, and draw reads state: 1 live, 2 exploding, 0 finished.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends GameObject {

	private byte phase;
	private byte animFrame = 0;
	/**
	 * Chooses the target: true scans GameCanvas.actors, false tests only the player.
	 */
	private boolean homing;

	public Bullet(int x, int y, byte type, byte power, int speed, int angle, boolean homing) {
		this.x = x;
		this.y = y;
		this.homing = homing;
		state = 1;

		//angle -1 aims at the player
		if (angle == -1) {
			int dx = GameCanvas.player.x - this.x;
			int dy = GameCanvas.player.y - this.y;
			int distance = GameCanvas.integerSqrt(dx*dx+dy*dy);
			if (distance == 0) {
				velX = (short)-speed;
				velY = 0;
			} else {
				// Scales the offset to length speed, e.g. dx 300, dy 400 and speed 10 give
				// distance 500 and velocity (6, 8).
				velX = (short)(speed*dx/distance);
				velY = (short)(speed*dy/distance);
			}
		} else {
			// Table values run to 10000, so angle 180 with speed 7 gives velX -7 and velY 0.
			velX = (short)(speed*GameData.cos(angle)/10000);
			velY = (short)(speed*GameData.sin(angle)/10000);
		}

		this.power = power;
		this.type = type;
		this.phase = 0;
		switch (type) {
		case 0:
			halfWidth = 200;
			halfHeight = 200;
			break;
		case 1:
			halfWidth = 200;
			halfHeight = 200;
			break;
		case 2:
			halfWidth = 500;
			halfHeight = 500;
			break;
		case 3:
			halfWidth = 500;
			halfHeight = 200;
			break;
		case 4:
			halfWidth = 1400;
			halfHeight = 700;
			break;
		case 5:
			halfWidth = 1000;
			halfHeight = 1600;
			break;
		case 6:
			halfWidth = 1500;
			halfHeight = 1800;
			break;

		case 7:
			halfWidth = 1800;
			halfHeight = 1900;
			break;

		case 8:
			halfWidth = 2200;
			halfHeight = 900;
			break;

		case 9:
			halfWidth = 2600;
			halfHeight = 1300;
			break;

		case 10:
			halfWidth = 2700;
			halfHeight = 1700;
			break;

		case 11:
			halfWidth = 2600;
			halfHeight = 4600;
			break;
		}

	}

	public final void draw(Graphics g, AnimSprite s) {
		switch (state) {
		case 1:
			// Positions are hundredths of a pixel, so x 12050 draws at pixel 120.
			s.draw(g,x/100, y/100);
			break;
		case 2:
			// Plays each frame of sprites[0] once after a hit, then state 0 stops both drawing and
			// updating.
			GameCanvas.sprites[0].drawFrame(animFrame++,g,x/100,y/100);
			if (animFrame == GameCanvas.sprites[0].frameCount)
				state = 0;
			break;
		}
	}

	public final void update() {
		//if alive only update
		if (state != 1)
			return;

		// Only types 0 to 2 move; higher types stay where they were spawned.
		if (type < 3) {
			x += velX;
			y += velY;
		}

		if (homing) {
			byte countActor = 0;
			for (int i=0; i<GameCanvas.actors.length; ++i){
				if (GameCanvas.actors[i] != null){
					if (GameCanvas.actors[i].state == 1){
						if (collidesWith(GameCanvas.actors[i])) {
							state = 2;
							GameCanvas.damageEnemy(GameCanvas.actors[i], power);
							if (GameCanvas.actors[i].type>=7
									&& !GameData.stunned){
								GameData.stunned = true;
								GameData.stunTimer = 20;
							}
							break;
						}
					}
					++countActor;
				}
				// Stops once actorCount occupied slots were seen; a hit leaves the loop sooner.
				if (countActor >= GameCanvas.actorCount) break;
			}
		}
		else{ //check collision with player
			if (GameCanvas.player.state != 5 
					&& GameCanvas.player.state != 4
					&& collidesWith(GameCanvas.player)) {
				state = 2;
				if(GameCanvas.player.hurtTimer==0)
					GameCanvas.damagePlayer(power);				
			}
		}

		// Types 3 and up last one update whatever the hit test set; others clear once outside the
		// 24000 by 32000 field, e.g. x -250 with halfWidth 200.
		if (type >= 3)
			state = 0;
		else
			if (x+halfWidth < 0 || x > 24000 || y + halfHeight < 0 || y - halfHeight > 32000)
				state = 0;
	}

}
