/**
 * Base class for game objects with position, velocity, size and collision checks.
 */
public abstract class GameObject{
	
	byte power, state, type;
	int x, y, depth;
	short velX, velY, halfWidth, halfHeight;
	
	/**
	 * Overlap test on centres and summed half sizes, where touching is not a hit: with halves 600
	 * and 1400 the limit is 2000, so dx 1999 collides but 2000 does not.
	 */
	public final boolean collidesWith(GameObject other){
		int dx=Math.abs(this.x - other.x),
		dy=Math.abs(this.y - other.y),
		w=other.halfWidth + this.halfWidth,
		h=other.halfHeight + this.halfHeight;
		if(dx < w && dy < h){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Mask bits are left, top, bottom and right from bit 0. It gives true only once the object is
	 * past that edge, and the right test uses the centre x.
	 */
	public final boolean outOfBounds(int mask) {
			if( ((mask) & 0x01)==0x01 ){
				// LEFT
				if(this.x + this.halfWidth < 0) return true;
			}
			if( ((mask >>> 1) & 0x01)==0x01 ){
				// TOP
				if(this.y + this.halfHeight < 0) return true;
			}
			if( ((mask >>> 2) & 0x01)==0x01 ){
				// BOTTOM
				if(this.y - this.halfHeight > 32000 ) return true;
			}
			if( ((mask >>> 3) & 0x01)==0x01 ){
				// RIGHT
				if(this.x  > 24000 ) return true;
			}
			return false;
	}

}
