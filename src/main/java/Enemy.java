/*
 * Drives one enemy-side unit: a per-type data row sets its size, damage, armor, shot positions and
 * weapons, then update runs a tick-timed movement and firing script chosen by the constructor's
 * mode. Shots go into the shared GameCanvas.bullets slots through spawnBullet, whose returned
 * index lets several shots take consecutive free slots. Contact with the player damages both
 * sides. The two-argument constructor instead builds a type 100 unit, resets shared GameCanvas
 * counters, and that unit fills playerShots through fireFirstShot.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends GameObject {

	public byte deathFrame;
	private byte shootMode;
	private byte pattern; //fly pattern
	/**
	 * Counts updates for the scripts; a negative start gives an entry run before the script
	 * begins.
	 */
	private short tick; //tick timer
	/**
	 * Vertical drift for modes -1 to 1, re-rolled every 10 ticks from randomRange(-300, 300).
	 */
	private int jitter = 0;

	public byte hurtTimer;
	public short armor;
	public int points;

	private Cell[] weapons;
	/**
	 * Shot positions relative to x, y in hundredths of a pixel, picked by the partIdx argument of
	 * spawnBullet.
	 */
	private short[] offsetX, offsetY;

	public Enemy(int mode, byte type) {
		tick = 0;
		pattern = (byte)mode;
		this.type = type;
		state = 1;
		loadUnitData();

		// This must follow loadUnitData, which sets armor. For example, armor 300 gives points 3000.
		points = armor * 10;

		switch (mode) {
			case -1:
			case 0:
			case 1:
				x = 26000;
				// A row from randomRange(60, 260) times 100, while x 26000 starts the unit past
				// the 24000 right edge.
				y = GameCanvas.randomRange(60, 260)*100;
				
				if (y > 16000)
					velY = (short)GameCanvas.randomRange(-200, 0);
				else
					velY = (short)GameCanvas.randomRange(0, 200);
				break;
				
			case 10:
				tick = -20;
				// Entry moves 300 left for 20 updates, 6000 in all; type 4 with halfWidth 2000
				// starts at 26000 and stops at 20000.
				x = 24000+halfWidth;
				y = 10000;
				break;				
				
			//big boss	
			case 21:
				// Ticks -20 to -1 move 250 left each, so this boss settles at x 21000.
				tick = -20;
				x = 26000;
				y = 16000;
				break;
				
			case 22:
				// At 150 per entry update this boss settles at x 23000.
				tick = -20;
				x = 26000;
				y = 16000;
				break;
				
			case 23:
				// At 350 per entry update this boss settles at x 19000.
				tick = -20;
				x = 26000;
				y = 16000;
				break;	
		}

	}

	public Enemy(int px, int py) {
		x = -2000;
		y = 16000;
		type = 100;
		loadUnitData();
		state = 3;

		//reset
		GameCanvas.dashCharges = 0;
		GameCanvas.dashGauge = 0;
		
		GameCanvas.respawnTimer = 20;
		hurtTimer = 40;

		GameCanvas.fireCooldown = 0;

		GameCanvas.fireInterval = 3;

		// A fresh 6 by 2 array replaces the shared trail.
		GameCanvas.trail = new int[6][2];

	}
	
	/**
	 * Each search starts at the slot just filled, so three angles usually take consecutive free
	 * slots. It uses part 1 and weapon 1, so it needs a type with at least two offsets and two
	 * weapons.
	 */
	private void fireAngles(int[] angles){
		int j = 0;
		for (int i=0; i<angles.length; ++i)
			j = spawnBullet(1,1,angles[i],j);
	}
	
	private int spawnBullet(int partIdx, int bulletIdx, int angle, int start){
		int i;
		for (i=start; i<GameCanvas.bullets.length; ++i){
			if (GameCanvas.bullets[i] == null){
				GameCanvas.bullets[i] = new Bullet(x+offsetX[partIdx],y+offsetY[partIdx],
							weapons[bulletIdx].type,weapons[bulletIdx].power,weapons[bulletIdx].speed,
							angle, false);
				++GameCanvas.bulletCount;
				break;
			}
		}
		// Returns the filled slot, or bullets.length when none was free, so a follow-up search
		// does nothing.
		return i;
	}
	
	private int fireShot(int partIdx, int bulletIdx, int angle){
		return spawnBullet(partIdx,bulletIdx,angle,0);
	}
	
	private int fireAngle(int angle){
		return spawnBullet(0,0,angle,0);
	}	
	//fire
	public final void fireFirstShot() {		
		int i;
		for (i=0; i<GameCanvas.playerShots.length; ++i){
			if (GameCanvas.playerShots[i] == null){
				GameCanvas.playerShots[i] = new Bullet(x+offsetX[0],y+offsetY[0],
							weapons[0].type,weapons[0].power,weapons[0].speed,
							0, true);
				++GameCanvas.playerShotCount;
				break;
			}
		}
	}

	public final void draw(Graphics g, AnimSprite s) {
		// Alternates every two frames: animFrame 0 and 1 give 1, 2 and 3 give -1.
		if ((GameCanvas.animFrame / 2) % 2 == 0)
			GameCanvas.bobOffset = 1;
		else
			GameCanvas.bobOffset = -1;
		switch (type) {
		case 100:
			s.draw(g,x/100,y/100);
			break;
		default:
			s.draw(g,x/100,y/100 + GameCanvas.bobOffset);
			break;				
		}

	}

	/**
	 * Each data row holds half width, half height, velX and velY in pixels (scaled by 100 here),
	 * then power and armor, then x,y pairs of shot positions. Type 0's eight values give one shot
	 * position, (-200, 2500).
	 */
	private void loadUnitData(){
		try{

			if (type == 4)
				shootMode = 0;
			else
				shootMode = 1;

			int[] data = null;
			deathFrame = 0;

			switch (type){
			case 0:
			case 1:
				data = new int[]{10, 12, 5, 5, 3, 10, -2, 25};
				break;
			case 2:
			case 3:
				data = new int[]{15, 15, 5, 5, 3, 10, -1, 38, -15, 35};
				break;
			case 4:
				data = new int[]{20, 14, 5, 5, 3, 100, 0, 43, -28, 36};
				break;
			case 5:
				data = new int[]{15, 16, 5, 5, 3, 100, 5, 47, -26, 39};
				break;
			case 6:
				data = new int[]{23, 4, 5, 5, 3, 100, 3, 15, -16, 23, -8, 29};
				break;
			case 7:
				data = new int[]{39, 15, 5, 4, 4, 300, -7, 43, -34, 34};
				break;
			case 8:
				data = new int[]{35, 11, 4, 5, 3, 300, -4, 31, -37, 33};
				break;
			case 9:
				data = new int[]{11, 18, 4, 4, 1, 280, 17, -11, -4, -7};
				break;
			case 100:
				data = new int[]{9, 8, 6, 4, 3, 25, 15, 3};
				break;
			}


			// A type with no row leaves data null, so this throws and the catch prints its message
			// with everything below left unset.
			halfWidth = (short)(100*data[0]);
			halfHeight = (short)(100*data[1]);
			velX = (short)(100*data[2]);
			velY = (short)(100*data[3]);

			// When difficulty is nonzero, every unit gets power +2 and armor +20.
			if (GameCanvas.difficulty == 0){
				power = (byte)data[4];				
				armor = (short)data[5];
			}
			else{
				power = (byte)(data[4]+2);
				armor = (short)(data[5]+20);
			}

			depth = 0;

			//set shot position(s)
			offsetX = new short[(data.length-6)/2];
			offsetY = new short[(data.length-6)/2];
			for (int i=0; i<(data.length-6)/2; ++i){
				offsetX[i] = (short)(100*data[6+(i<<1)]);
				offsetY[i] = (short)(100*data[7+(i<<1)]);
			}

			//set weapon(s)
			byte[][] wp = null;
			// Each row gives a bullet its type, power and speed. The rows must cover every weapon
			// index the patterns use, up to index 3 for type 9.
			switch(type){
			case 0:
			case 1:
				wp = new byte[][]{{4,3,7}};
				break;
			case 2:
			case 3:
				wp = new byte[][]{{5,3,7}};
				break;
			case 4:
				wp = new byte[][]{{6,5,7},{0,3,6}};
				break;
			case 5:
				wp = new byte[][]{{7,5,7},{0,3,6}};
				break;
			case 6:
				wp = new byte[][]{{8,5,7},{2,4,10}};
				break;
			case 7:
				wp = new byte[][]{{9,5,7},{1,4,6},{2,4,10}};
				break;
			case 8:
				wp = new byte[][]{{10,5,7},{0,3,9},{2,4,10}};
				break;
			case 9:
				wp = new byte[][]{{11,5,7},{0,3,9},{1,4,6},{2,4,10}};
				break;	
			case 100:
				wp = new byte[][]{{3,10,7}};
				break;				
			default:
				wp = new byte[][]{{-1,0,0}};
				break;
			}
			weapons = new Cell[wp.length];
			for (int i=0; i<wp.length; ++i){
				weapons[i] = new Cell(wp[i][0],wp[i][1],wp[i][2]);
			}

		}catch(Exception e){
			System.out.println("Load unit data error.");
		}
	}

	public final void update() {
		if (state == 4 || state == 5) return;

		//fire shot
		switch (type){
		case 100:

			break;

		default:
			// Each update of a non-100 unit fires weapons[0], whose bullet type is 4 or more for
			// every listed type; Bullet never moves those and clears them after one update, so
			// this keeps a one-update hitbox at offset 0.
			fireAngle(0);
			break;
		}

		switch (pattern){
			case -1:
			case 0:
				
				// Only tick 21 passes both tests, so each such unit fires once.
				if (tick > 20 && tick < 24) {
					if (weapons[0].type != -1){
						
						if (tick % 3 == 0)							
							fireAngle(180);
					}
				}
				
				if (tick % 10 == 0){
					jitter = GameCanvas.randomRange(-300, 300);
				}
				y += jitter;
				x -= GameCanvas.scrolling ? 300 : 100;

				// Once state 5 is set, the check at the top of update returns on every later call.
				if(outOfBounds(1))
					state = 5;

				++tick;
				break;
				
			case 1:

				if (tick > 20 && tick < 24) {
					if (weapons[0].type != -1){

						if (tick % 3 == 0) 
							fireAngle(-1);
					}
				}
				
				if (tick % 10 == 0){
					jitter = GameCanvas.randomRange(-300, 300);
				}
				y += jitter;
				x -= GameCanvas.scrolling ? 300 : 100;

				if(outOfBounds(1))
					state = 5;

				++tick;
				break;
				
			case 10:
				if (tick < 0){
					x -= 300;
				}
				else{
					// Every 10 ticks velY turns toward the player's y at 200 per update.
					if (tick % 10 == 0){
						if (y < GameCanvas.player.y)
							velY = 200;
						else
							velY = -200;
					}
					y += velY;

					if (tick % 12 == 0){
						switch(type){
						case 4:
							fireAngles(new int[]{180,225,135});
							break;

						case 5:
							fireAngles(new int[]{120,240,210,150});
							break;

						case 6:
							if (GameCanvas.nextRandom() % 2 == 0){
								fireAngles(new int[]{180,225,135});
							}
							else{
								// Fires from part 2 then part 1, the second search starting at the
								// slot the first filled.
								spawnBullet(1,1,180,fireShot(2,1,180));
							}
							break;
						}
					}
				}

				// Wraps 119 to 0, so the entry run happens once and the 12-tick volleys repeat.
				if (++tick == 120)
					tick = 0;				
				break;
				
			//big boss 1	
			case 21:
				if (!GameData.stunned){
					if (tick < 0){
						x -= 250;
					}
					else{
						// Spread volleys land on ticks 0, 6, 12, 66, 72 and 78.
						if ((tick >= 0 && tick < 15 ) || (tick > 65 && tick < 80)){
							if (tick % 6 == 0)
								fireAngles(new int[]{180,225,135});							
						}
						
						//moving
						if ((tick >= 15 && tick < 25) || (tick >= 90 && tick < 100)){
							y -= 300;
							if (tick % 4 == 0)
								fireShot(1,2,180);
						}
						if ((tick >= 35 && tick < 45) || (tick >= 55 && tick < 65)){
							y += 300;
							if (tick % 4 == 0) 
								fireShot(1,2,180);
						}
						
						// A 15-update lunge of 12000 left, then the same distance back.
						if (tick >= 105 && tick < 120)
							x -= 800;
						if (tick >= 120 && tick < 135)
							x += 800;
						// Resets before the increment below, so later cycles begin at tick 1.
						if (tick >= 135)
							tick = 0;
					}					
					++tick;
				}
				else{
					// Bullet sets stunTimer to 20: timers 20 to 11 push right 6000, 10 to 0 push
					// left 6600, and tick stays frozen until stunned clears.
					if (GameData.stunTimer > 10)
						x += 600;
					else
						x -= 600;
					
					if (GameData.stunTimer > 0)
						--GameData.stunTimer;
					else
						GameData.stunned = false;
				}
				break;

			case 22: //big boss 2
				if (!GameData.stunned){
					if (tick < 0){
						x -= 150;
					}else{
						// Volleys land on ticks 0, 7, 14, 70 and 77.
						if ((tick >= 0 && tick < 15) || (tick >= 65 && tick < 80)){
							if (tick % 7 == 0)
								fireAngles(new int[]{120,240,180,210,150});							
						}
						
						//moving
						if ((tick >= 15 && tick < 25) || (tick >= 90 && tick < 100)){
							y += 300;
							if (tick % 4 == 0){
								// Each shot either flies left with weapon 2 or aims at the player
								// with weapon 1.
								if (GameCanvas.nextRandom() % 2 == 0)
									fireShot(1,2,180);
								else
									fireShot(1,1,-1);
							}
						}
						if ((tick >= 35 && tick < 45)|| (tick >= 55 && tick < 65)){
							y -= 300;
							if (tick % 4 == 0){
								if (GameCanvas.nextRandom() % 2 == 0)
									fireShot(1,2,180);
								else
									fireShot(1,1,-1);
							}
						}
						
						if (tick >= 105 && tick < 120)
							x -= 800;
						if (tick >= 120 && tick < 135)
							x += 800;
						if (tick >= 135)
							tick = 0;
					}					
					++tick;
				}
				else{
					if (GameData.stunTimer > 10)
						x += 600;
					else 
						x -= 600;
					
					if (GameData.stunTimer > 0)
						--GameData.stunTimer;
					else
						GameData.stunned = false;
				}
				break;
				
			case 23: //big boss 3
				// This script does not check stunned.
				if (tick < 0){
					x -= 350;
				}else{
					if ((tick > 0 && tick < 15) || (tick > 50 && tick < 65)){
						// Triple shots land on ticks 8, 56 and 64.
						if (tick % 8 == 0){
							fireShot(1,2,180);
							fireShot(1,2,165);
							fireShot(1,2,195);							
						}
					}
					
					//moving
					if (tick > 15 && tick < 20){
						x -= 300;
						y -= 300;
					}
					if (tick > 25 && tick < 30){
						x += 300;
						y += 300;
					}
					if (tick > 45 && tick < 50){
						x -= 300;
						y += 300;
					}
					if (tick > 65 && tick < 70){
						x += 300;
						y -= 300;
					}
					
					//shooting
					if ((tick > 30 && tick < 45) || (tick > 75 && tick < 90)){
						if (tick % 7 == 0){
							fireShot(1,3,170);
							fireShot(1,3,190);							
						}
					}
					
					// Slides 5000 left over ticks 91 to 100 and back over 101 to 110, aiming at
					// the player on ticks divisible by 4.
					if (tick > 90 && tick <= 100){
						x -= 500;
						if (tick % 4 == 0)
							fireShot(1,1,-1);							
					}
					if (tick > 100 && tick <= 110){
						x += 500;
						if (tick % 4 == 0)
							fireShot(1,1,-1);							
					}						
					// Fans fire on ticks 112 and 116.
					if (tick > 110 && tick < 120 && tick % 4 == 0){
						fireAngles(new int[]{120,240,180,210,150});							
					}
					
					if (tick >= 120) 
						tick = 0;
				}					
				++tick;
				break;
			}

		//check collision
		if (state == 1){
			// On contact each side's power is passed to the damage call for the other.
			if (GameCanvas.player.state == 5 || GameCanvas.player.state == 4) return;
			if (collidesWith(GameCanvas.player)){
				// The player is damaged only while its hurtTimer is 0, but this unit takes damage
				// on every contact update.
				if(GameCanvas.player.hurtTimer==0)
					GameCanvas.damagePlayer(power);
				GameCanvas.damageEnemy(this,GameCanvas.player.power);
			}
		}
	}

}
