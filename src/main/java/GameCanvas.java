/*
 * Drives a full-screen MIDP game canvas. start() launches a thread whose run loop repaints at most
 * once per 100 ms, and the paint helpers here draw the cover, logos, menu, options, rankings and
 * name entry, each first reading input and possibly moving to another screen through setScreen.
 * Key events set bits in keyState and snapshot them into keyPressed, which the screens read with
 * consumePressed and reset with clearKeys. setScreen loads or frees the images each state needs
 * and resets input, while game objects, score and timers sit in public static fields filled by the
 * spawn and damage helpers. The high-score table and the difficulty byte persist through
 * GameData.accessRecord under the names "rank" and "audio".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Declared abstract since Canvas.paint is not implemented here, so a subclass has to provide it.
 */
public abstract class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Entering screen state 15 resets the name buffer and both cursors in setScreen.
     */
    protected static final byte STATE_NAMEENTRY = 15;

    /**
     * Each constant is one bit of keyState and keyPressed; consumePressed and consumeHeld take the
     * bit index rather than the mask, so 14 means KEY_FIRE, 17 KEY_SOFT1, 5 KEY_5 and 10 to 13
     * left, up, right and down.
     */
    public static final int KEY_0 = 1 << 0;
    public static final int KEY_1 = 1 << 1;
    public static final int KEY_2 = 1 << 2;
    public static final int KEY_3 = 1 << 3;
    public static final int KEY_4 = 1 << 4;
    public static final int KEY_5 = 1 << 5;
    public static final int KEY_6 = 1 << 6;
    public static final int KEY_7 = 1 << 7;
    public static final int KEY_8 = 1 << 8;
    public static final int KEY_9 = 1 << 9;
    public static final int KEY_STAR = 1 << 15;
    public static final int KEY_POUND = 1 << 16;
    public static final int KEY_UP = 1 << 11;
    public static final int KEY_DOWN = 1 << 13;
    public static final int KEY_LEFT = 1 << 10;
    public static final int KEY_RIGHT = 1 << 12;
    public static final int KEY_FIRE = 1 << 14;
    public static final int KEY_SOFT1 = 1 << 17;
    public static final int KEY_SOFT2 = 1 << 18;
    public static final int KEY_SOFT3 = 1 << 19;

    public static int dashGauge;

    static byte difficulty;

    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public static byte dashTimer;

    public static byte lives;

    /**
     * Advanced by run each frame and wrapped from 119 to 0; its parity drives the blinking text
     * and cursor.
     */
    public static byte animFrame = 0;

    /**
     * Which of the three name letters the next choice writes, kept in 0..2.
     */
    private byte nameCursorCol;

    /**
     * Selected cell of the 7-by-4 name-entry grid, 0..27: cells 0..25 are the letters A to Z, 26
     * the blank '_', 27 Back.
     */
    private byte nameCursorIndex;

    public static Bullet[] bullets;

    public static Enemy[] actors;

    public Font smallFont;

    public static byte dashCharges;

    public static byte playerShotCount;

    public static byte actorCount;

    public static byte particleCount;

    public static byte bulletCount;

    public static int score;

    public boolean canContinue = false;

    protected boolean resourcesLoaded = false;

    private Form helpForm = null;

    protected Image bgImage = null;

    private Image menuPic = null;

    protected Image cover = null;

    private Image logo = null;

    private Image rankbg = null;

    public static Actor[] particles;

    /**
     * Bits of the keys currently held, set by keyPressed and cleared by keyReleased.
     */
    int keyState = 0;

    /**
     * Snapshot of keyState at the last key press; the consume methods clear single bits, so a
     * short tap is still seen after release until consumed.
     */
    int keyPressed = 0;

    protected byte loadStep = 0;

    /**
     * Frame count on the logo screen; 0 and 25 load the two logos and 50 or more leaves it.
     */
    private byte logoCounter = 0;

    public static AnimSprite[] sprites = new AnimSprite[7];

    protected byte menuIndex = 1;

    // order: back mid front
    Image[] levelImages = new Image[3];

    public static byte fireCooldown;

    private GameMIDlet midlet = null;

    /**
     * Six entries, parallel to rankScores: five are shown and saved, and the last is the slot a
     * new score enters before sorting.
     */
    private String[] rankNames = null;

    byte screenTimer;

    public static Bullet[] playerShots;

    public static boolean boss;

    public static byte respawnTimer;

    public static int[][] trail = new int[6][2];

    public static Enemy player;

    private static Random random;

    public static boolean scrolling;

    protected int[] rankScores = null;

    /**
     * The run loop keeps going only while this equals its own thread; volatile so the null written
     * by stopGame is seen.
     */
    private volatile Thread thread;

    public static byte bobOffset;

    public static byte stage = 0;

    /**
     * Current screen number, assigned only through setScreen, which also does that state's setup.
     */
    private byte screenState = 0;

    private char[] name;

    public static byte[][][] levelData;

    /**
     * Holds the frame start time, then is reused in run for the elapsed time.
     */
    private long frameStartTime;

    public static byte fireInterval;

    static {
        // Fixed pools of 20 enemies, 30 player shots, 40 bullets and 10 particles, with every
        // count starting at 0.
        dashTimer = 0;
        boss = false;
        actors = new Enemy[20];
        playerShots = new Bullet[30];
        bullets = new Bullet[40];
        particles = new Actor[10];
        particleCount = 0;
        actorCount = 0;
        playerShotCount = 0;
        bulletCount = 0;
        dashCharges = 0;
        dashGauge = 0;
        score = 0;
        scrolling = true;
        bobOffset = 0;
        difficulty = 0;
        random = new Random();
    }

    /**
     * Starts on screen 3, loads the saved ranking or a default table, and reads the difficulty
     * from the first byte of the "audio" record, falling back to 0 when no record exists.
     */
    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        menuIndex = 1;
        setFullScreenMode(true);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        resourcesLoaded = false;
        setScreen((byte) 3);
        if (!loadRanks()) {
            rankNames = new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
            rankScores = new int[] { 30000, 20000, 10000, 5000, 2000, 1000 };
        }

        byte[] actData;

        if ((actData = GameData.accessRecord(true, null, "audio")) == null) {
            difficulty = 0;
            return;
        }
        difficulty = actData[0];
    }

    /**
     * A type of -1 picks a random type from 0 to 3. When all 20 actor slots are filled, no actor
     * is created and actorCount stays unchanged.
     */
    public static void spawnEnemy(int pattern, byte type) {
        if (type == -1) {
            switch (stage) {
                case 3: {
                    randomRange(0, 4);
                }
                break;
                default: {
                    randomRange(0, 3);
                }
                break;
            }
            type = (byte) randomRange(0, 3);
        }
        // The lowest free slot is taken, so a freed slot is reused before later ones.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                actors[i] = new Enemy(pattern, type);
                actorCount++;
                return;
            }
        }
    }

    /**
     * Same first-free-slot scheme over ten slots; when all are taken the particle is dropped
     * without error.
     */
    private static void spawnParticle(int x, int y, int type, int damage) {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] == null) {
                particles[i] = new Actor(x, y, type, damage);
                particleCount++;
                return;
            }
        }
    }

    /**
     * Each call makes a new thread; an older loop sees that thread no longer equals itself and
     * ends after its current frame.
     */
    public final synchronized void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void commandAction(Command c, Displayable d) {
        // Only Back on the help form is handled: it shows the canvas again and drops the form, so
        // showHelp builds a new one next time.
        if (d == helpForm && c.getCommandType() == Command.BACK) {
            midlet.display.setCurrent(this);
            helpForm = null;
        }
    }

    protected final void paintCover(Graphics g) {
        // Any pending key leaves the cover for the menu, state 4, and drops the image.
        if (keyPressed != 0) {
            setScreen((byte) 4);
            cover = null;
            return;
        }
        if (cover == null) {
            cover = GameCanvas.loadImage("/cover.png");
        }
        if (cover != null) {
            g.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // animFrame changes by one per frame, so the prompt shows on every other frame.
        if ((GameCanvas.animFrame % 2) == 0) {
            g.setColor(0xff0000);
            g.drawString(GameData.getString(11), 120, 10, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the text four times shifted one pixel left, right, up and down in the outline color,
     * then once on top in the text color.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int textColor, int flags) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, flags);
        g.drawString(s, x + 1, y, flags);
        g.drawString(s, x, y - 1, flags);
        g.drawString(s, x, y + 1, flags);
        g.setColor(textColor);
        g.drawString(s, x, y, flags);
    }

    protected final void paintNameEntry(Graphics g) {
        // When the name is confirmed the screen has already switched, so nothing is drawn this
        // frame.
        if (doNameEntry()) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 157, 17);
        g.drawString(GameData.getString(21), 47, 55, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 3; i++) {
            // The letter under the cursor column blinks by being skipped on odd frames.
            if (i != nameCursorCol || animFrame % 2 == 0) {
                g.drawChar(name[i], 142 + (i * 15), 55, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Cell i sits at column i % 7 and row i / 7; for example i = 9 is 'J' at x = 47 + 2 * 22 =
        // 91, y = 90 + 30 = 120.
        for (int i = 0; i < 28; i++) {
            // The selected cell is drawn white, and the color goes back to orange right after it.
            if (i == nameCursorIndex) {
                g.setColor(0xffffff);
            }
            switch (i) {
                case 26: {
                    g.drawChar('_', 47 + ((i % 7) * 22), 90 + ((i / 7) * 30), Graphics.TOP | Graphics.LEFT);
                }
                break;
                case 27: {
                    g.drawString("Back", 41 + ((i % 7) * 22), 90 + ((i / 7) * 30), Graphics.TOP | Graphics.LEFT);
                }
                break;
                default: {
                    g.drawChar((char) (i + 65), 47 + ((i % 7) * 22), 90 + ((i / 7) * 30), Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            if (i == nameCursorIndex) {
                g.setColor(255, 157, 17);
            }
        }
        g.setColor(0x00ffff00);
        g.drawString("Select", 12, 312, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("OK", 228, 312, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void paintLogo(Graphics g) {
        // A key jumps to the second logo, or ends the sequence if the second logo is already
        // reached.
        if (keyPressed != 0 || keyState != 0) {
            if (logoCounter >= 25) {
                logoCounter = 50;
            } else {
                logoCounter = 25;
            }
        }
        // Reaching 50 frees any logo image and moves on to state 11; with each frame lasting at
        // least 100 ms, each logo stays about 2.5 seconds or more.
        if (logoCounter >= 50) {
            if (logo != null) {
                logo = null;
                System.gc();
            }
            logoCounter = 0;
            setScreen((byte) 11);
            return;
        }
        switch (logoCounter) {
            case 0: {
                logo = GameCanvas.loadImage("/logo_0.png");
            }
            break;
            case 25: {
                logo = GameCanvas.loadImage("/logo_1.png");
            }
            break;
        }
        // The logo is drawn only on the frame it was loaded and then released.
        if (logo != null) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            logo = null;
        }
        logoCounter++;
    }

    protected final void paintMenu(Graphics g) {
        if (doMenu()) {
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(menuPic, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(titleFont);
        drawOutlinedText(g, GameData.getString(GameData.menuLabels[menuIndex]), 60, 291, 0xff0000, 0x00ffff00, Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);
    }

    // returns true when the name was confirmed and the screen changed
    private boolean doNameEntry() {
        if (keyPressed == 0) {
            return false;
        }
        boolean confirmed = false;
        // Soft key 1, soft key 3 or key 5 choose the cell; the column stops at index 2, so further
        // letters overwrite the last one.
        if (consumePressed((byte) 17) || consumePressed((byte) 19) || consumePressed((byte) 5)) {
            switch (nameCursorIndex) {
                case 26:
                    name[nameCursorCol] = '_';
                    if (nameCursorCol < 2) {
                        nameCursorCol++;
                    }
                    break;
                // Back only moves the column left; it leaves the letter there in place.
                case 27:
                    if (nameCursorCol > 0) {
                        nameCursorCol--;
                    }
                    break;
                default:
                    name[nameCursorCol] = (char) (nameCursorIndex + 65);
                    if (nameCursorCol < 2) {
                        nameCursorCol++;
                    }
                    break;
            }
        } else if (consumePressed((byte) 18)) {
            // Soft key 2 confirms: the name and score go into the sixth slot and saveRanks sorts
            // them in, so a score below all five kept entries is lost.
            setScreen((byte) 14);
            rankNames[rankNames.length - 1] = String.valueOf(name);
            rankScores[rankScores.length - 1] = score;
            saveRanks();
            name = null;
            confirmed = true;
        } else if (consumePressed((byte) 10)) {
            // Left and right wrap across the whole grid, with 0 and 27 meeting.
            nameCursorIndex--;
            if (nameCursorIndex < 0) {
                nameCursorIndex = 27;
            }
        } else if (consumePressed((byte) 12)) {
            nameCursorIndex++;
            if (nameCursorIndex >= 28) {
                nameCursorIndex = 0;
            }
        } else if (consumePressed((byte) 11)) {
            // Up and down move by one row of seven and wrap; index 3 going up gives 3 - 7 + 28 =
            // 24, the letter Y.
            nameCursorIndex -= 7;
            if (nameCursorIndex < 0) {
                nameCursorIndex += 28;
            }
        } else if (consumePressed((byte) 13)) {
            nameCursorIndex += 7;
            if (nameCursorIndex >= 28) {
                nameCursorIndex -= 28;
            }
        }
        // All other pending keys are dropped, so one press makes one move.
        clearKeys();
        return confirmed;
    }

	// returns true when a menu entry was selected and the screen changed
	private boolean doMenu() {
		if (keyPressed == 0) {
			return false;
		}
		boolean selected = false;
		// select
		if (consumePressed((byte) 14) || consumePressed((byte) 17)) {
			// Fire or soft key 1 activates the entry: 0 resumes only when canContinue, 1 resets
			// stage and resourcesLoaded before state 2, 2 to 4 go to screens 14, 9 and 8, and 5
			// stops the loop and shuts down.
			switch (menuIndex) {
			case 0: {
				if (canContinue) {
					setScreen((byte) 5);
				}
			}
				break;
			case 1: {
				stage = 0;
				resourcesLoaded = false;
				setScreen((byte) 2);
			}
				break;
			case 2: {
				setScreen((byte) 14);
			}
				break;
			case 3: {
				setScreen((byte) 9);
			}
				break;
			case 4: {
				setScreen((byte) 8);
			}
				break;
			case 5: {
				stopGame();
				WRAPPER.shutdown(midlet);
			}
				break;
			}
			// Entry 0 never reports selected, so paintMenu still draws the menu on that frame even
			// after resuming.
			if (menuIndex != 0) {
				selected = true;
			}
		} else if (consumePressed((byte) 11) || consumePressed((byte) 10)) {
			// The lowest reachable index is 0 with canContinue and 1 without, so going up from
			// that entry wraps to the last label.
			menuIndex--;
			if (canContinue) {
				if (menuIndex < 0) {
					menuIndex = (byte) (GameData.menuLabels.length - 1);
				}
			} else {
				if (menuIndex < 1) {
					menuIndex = (byte) (GameData.menuLabels.length - 1);
				}
			}
		} else if (consumePressed((byte) 13) || consumePressed((byte) 12)) {
			// Going past the last label wraps back to 0 or, without canContinue, to 1.
			menuIndex++;
			if (canContinue) {
				if (menuIndex == GameData.menuLabels.length) {
					menuIndex = 0;
				}
			} else {
				if (menuIndex == GameData.menuLabels.length) {
					menuIndex = 1;
				}
			}
		}
		clearKeys();
		return selected;
	}

	protected final void paintOptions(Graphics g) {
		// Soft keys 1 and 2 or fire return to the menu; otherwise left picks difficulty 0 and
		// right 1, each stored at once as a one-byte "audio" record that the constructor reads
		// back.
		if (!consumePressed((byte) 17) && !consumePressed((byte) 18) && !consumePressed((byte) 14)) {
			if (consumePressed((byte) 10)) {
				difficulty = 0;
				GameData.accessRecord(false, new byte[] { difficulty }, "audio");
			} else if (consumePressed((byte) 12)) {
				difficulty = 1;
				GameData.accessRecord(false, new byte[] { difficulty }, "audio");
			}
			clearKeys();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffff00);
			g.drawString(GameData.getString(22), 120, 120, Graphics.HCENTER | Graphics.TOP);
			// The chosen setting is drawn white and the other grey.
			g.setColor(difficulty == 0 ? 0xffffff : 0x888888);
			g.drawString(GameData.getString(23), 90, 160, Graphics.HCENTER | Graphics.TOP);
			g.setColor(difficulty == 1 ? 0xffffff : 0x888888);
			g.drawString(GameData.getString(24), 150, 160, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		setScreen((byte) 4);
	}

	protected final void paintRanks(Graphics g) {
		// Soft key 2, soft key 1 or fire return to the menu.
		if (!consumePressed((byte) 18) && !consumePressed((byte) 17) && !consumePressed((byte) 14)) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if (rankbg == null) {
				rankbg = loadImage("/rank.png");
			}
			g.drawImage(rankbg, 52, 50, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			// Only the first five entries are listed, in rows 25 pixels apart from y = 105.
			for (int i = 0; i < 5; i++) {
				g.drawString((i + 1) + "", 60, 105 + i * 25, Graphics.TOP | Graphics.LEFT);
				g.drawString(rankNames[i], 89, 105 + i * 25, Graphics.TOP | Graphics.LEFT);
				g.drawString(rankScores[i] + "", 185, 105 + i * 25, Graphics.TOP | Graphics.RIGHT);
			}
			return;
		}
		setScreen((byte) 4);
	}

	public static void damageEnemy(Enemy enemy, byte amount) {
		// Any hit that leaves armor at zero or below kills: points are added, state becomes 4, and
		// drops depend on the type.
		enemy.armor -= amount;
		if (enemy.armor <= 0) {
			score += enemy.points;
			enemy.state = 4;
			// drop particles depending on the enemy type
			switch (enemy.type) {
				case 2:
				case 3: {
					// The roll r = (nextRandom() % 100) / 10 is 0..9. Cases 4 to 1 fall through,
					// each adding a corner particle 900 off, and the line after the switch adds a
					// center one: r = 4 gives five particles, r = 1 two, r = 0 only the center.
					// Drops beyond the ten particle slots are lost.
					switch ((nextRandom() % 100) / 10) {
						case 0:
							break;
						case 4:
							// The value is 50 + type * 10, so 70 for type 2 and 80 for type 3.
							spawnParticle(enemy.x - 900, enemy.y - 900, 4, 50 + enemy.type * 10);
						case 3:
							spawnParticle(enemy.x + 900, enemy.y - 900, 4, 50 + enemy.type * 10);
						case 2:
							spawnParticle(enemy.x - 900, enemy.y + 900, 4, 50 + enemy.type * 10);
						case 1:
							spawnParticle(enemy.x + 900, enemy.y + 900, 4, 50 + enemy.type * 10);
							break;
						case 5:
							// r = 5 drops one kind-3 particle worth 250 + type * 100, and r = 6..9
							// one kind-4 particle; both return before the shared center drop.
							spawnParticle(enemy.x, enemy.y, 3, 250 + enemy.type * 100);
							return;
						default:
							spawnParticle(enemy.x, enemy.y, 4, 50 + enemy.type * 10);
							return;
					}
					spawnParticle(enemy.x, enemy.y, 4, 50 + enemy.type * 10);
					return;
				}
				case 4:
					// Types 4 and 5 drop a kind-3 particle below the enemy; type 5 also adds a
					// kind-1 particle with value 5 whose height follows bobOffset.
					spawnParticle(enemy.x, enemy.y + 2500, 3, 250 + enemy.type * 100);
					return;
				case 5:
					spawnParticle(enemy.x, enemy.y + 1500, 3, 250 + enemy.type * 100);
					spawnParticle(enemy.x - 1000, enemy.y + 2500 + bobOffset * 100, 1, 5);
					return;
				case 6:
					// A coin flip picks one of two layouts; both give a kind-2 particle worth 500
					// + 6 * 200 = 1700 and a kind-0 particle worth 10.
					if (nextRandom() % 2 == 0) {
						spawnParticle(enemy.x - 500, enemy.y + 500, 2, 500 + enemy.type * 200);
						spawnParticle(enemy.x - 1000, enemy.y + 3500, 0, 10);
						return;
					}
					spawnParticle(enemy.x, enemy.y + 1000, 2, 500 + enemy.type * 200);
					spawnParticle(enemy.x - 500, enemy.y + 3000, 0, 10);
					break;
				default:
					break;
			}
			return;
		}
		// A surviving enemy gets hurtTimer 4 only when it is not already running, so rapid hits do
		// not extend it.
		if (enemy.hurtTimer == 0) {
			enemy.hurtTimer = 4;
		}
	}

    public static byte getFrameDelay(int pattern) {
        // 20 for pattern -1, 15 for every other pattern.
        int amount = 15;
        switch (pattern) {
            case -1: {
                amount = 20;
            }
            break;
            default: {
                break;
            }
        }
        return (byte) amount;
    }

    protected final void loadStageImages() {
        // Only missing layers load; stage 2 reads /back2.png, /middle2.png and /front2.png.
        // clearImages must run before a stage change or the old layers stay, and a missing file
        // leaves null to be retried on the next call.
        if (levelImages[0] == null) {
            levelImages[0] = loadImage("/back" + stage + ".png");
        }
        if (levelImages[1] == null) {
            levelImages[1] = loadImage("/middle" + stage + ".png");
        }
        if (levelImages[2] == null) {
            levelImages[2] = loadImage("/front" + stage + ".png");
        }
    }

    public static int nextRandom() {
        // Shifting left then unsigned right clears the sign bit, giving 0..Integer.MAX_VALUE so
        // that % in randomRange is never negative.
        return random.nextInt() << 1 >>> 1;
    }

	public static int randomRange(int min, int max) {
		// Both ends are inclusive: randomRange(0, 3) takes a value mod 4 plus 0, so 0..3. max must
		// not be below min; max = min - 1 makes the modulus zero and throws.
		return (nextRandom() % (max - min + 1)) + min;
	}

    public final byte getScreenState() {
        return screenState;
    }

    protected void hideNotify() {
        // Hiding the canvas always returns to the menu screen. From state 5 the menu comes back on
        // entry 0; from states 2 and 7 canContinue is cleared, which hides entry 0.
        if (screenState == 5) {
            menuIndex = 0;
        } else if (screenState == 2) {
            canContinue = false;
        } else if (screenState == 7) {
            canContinue = false;
        }
        setScreen((byte) 4);
    }

	/**
	 * mask is a bit index. A bit in keyPressed is cleared and reported; after that the call still
	 * returns true while keyState shows the key held, until clearKeys runs.
	 */
	public final boolean consumePressed(byte mask) {
		if (((keyPressed >>> mask) & 0x1) == 1) {
			keyPressed &= ~(1 << mask);
			return true;
		} else if (((keyState >>> mask) & 0x1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a fresh press; it clears the bit from both words, so a held key counts once
	 * until pressed again.
	 */
	public final boolean consumeHeld(byte mask) {
		if (((keyPressed >>> mask) & 0x1) == 1) {
			keyPressed &= ~(1 << mask);
			keyState &= ~(1 << mask);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Codes -6, -7 and -5 set soft keys 1, 2 and 3; digits, star and pound map by code, and other
	 * keys go through getGameAction to the direction and fire bits.
	 */
	protected void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			keyState |= KEY_SOFT2;
			break;

		case -6:
			keyState |= KEY_SOFT1;
			break;

		case -5:
			keyState |= KEY_SOFT3;
			break;

		case Canvas.KEY_POUND:
			keyState |= KEY_POUND;
			break;

		case Canvas.KEY_STAR:
			keyState |= KEY_STAR;
			break;

		case Canvas.KEY_NUM0:
			keyState |= KEY_0;
			break;

		case Canvas.KEY_NUM1:
			keyState |= KEY_1;
			break;

		case Canvas.KEY_NUM2:
			keyState |= KEY_2;
			break;

		case Canvas.KEY_NUM3:
			keyState |= KEY_3;
			break;

		case Canvas.KEY_NUM4:
			keyState |= KEY_4;
			break;

		case Canvas.KEY_NUM5:
			keyState |= KEY_5;
			break;

		case Canvas.KEY_NUM6:
			keyState |= KEY_6;
			break;

		case Canvas.KEY_NUM7:
			keyState |= KEY_7;
			break;

		case Canvas.KEY_NUM8:
			keyState |= KEY_8;
			break;

		case Canvas.KEY_NUM9:
			keyState |= KEY_9;
			break;
		}

		int action = keyCode;

		if (action == -6 || action == -7 || action == -11) {
			// soft keys are not mapped to game actions
		} else {
			action = getGameAction(keyCode);

			switch (action) {
			case Canvas.UP:
				keyState |= KEY_UP;
				break;

			case Canvas.LEFT:
				keyState |= KEY_LEFT;
				break;

			case Canvas.RIGHT:
				keyState |= KEY_RIGHT;
				break;

			case Canvas.DOWN:
				keyState |= KEY_DOWN;
				break;

			case Canvas.FIRE:
				keyState |= KEY_FIRE;
				break;
			}
		}
		// The snapshot copies every held bit, so a new press also re-flags keys still held.
		keyPressed = keyState;
	}

	/**
	 * Only keyState is cleared, so a press released before the next frame still sits in
	 * keyPressed.
	 */
	protected void keyReleased(int keyCode) {
		switch (keyCode) {
		case -7:
			keyState &= ~KEY_SOFT2;
			break;

		case -6:
			keyState &= ~KEY_SOFT1;
			break;

		case -5:
			keyState &= ~KEY_SOFT3;
			break;

		case Canvas.KEY_POUND:
			keyState &= ~KEY_POUND;
			break;

		case Canvas.KEY_STAR:
			keyState &= ~KEY_STAR;
			break;

		case Canvas.KEY_NUM0:
			keyState &= ~KEY_0;
			break;

		case Canvas.KEY_NUM1:
			keyState &= ~KEY_1;
			break;

		case Canvas.KEY_NUM2:
			keyState &= ~KEY_2;
			break;

		case Canvas.KEY_NUM3:
			keyState &= ~KEY_3;
			break;

		case Canvas.KEY_NUM4:
			keyState &= ~KEY_4;
			break;

		case Canvas.KEY_NUM5:
			keyState &= ~KEY_5;
			break;

		case Canvas.KEY_NUM6:
			keyState &= ~KEY_6;
			break;

		case Canvas.KEY_NUM7:
			keyState &= ~KEY_7;
			break;

		case Canvas.KEY_NUM8:
			keyState &= ~KEY_8;
			break;

		case Canvas.KEY_NUM9:
			keyState &= ~KEY_9;
			break;
		}

		int action = keyCode;

		if (action == -6 || action == -7 || action == -11) {
			// soft keys are not mapped to game actions
		} else {
			action = getGameAction(keyCode);

			switch (action) {
			case Canvas.UP:
				keyState &= ~KEY_UP;
				break;

			case Canvas.LEFT:
				keyState &= ~KEY_LEFT;
				break;

			case Canvas.RIGHT:
				keyState &= ~KEY_RIGHT;
				break;

			case Canvas.DOWN:
				keyState &= ~KEY_DOWN;
				break;

			case Canvas.FIRE:
				keyState &= ~KEY_FIRE;
				break;
			}
		}
	}

	public static Image loadImage(String imagePath) {
		// Any failure, such as a missing resource, returns null instead of throwing.
		try {
			return Image.createImage(imagePath);
		} catch (Exception e) {
			// notFound
			return null;
		}
	}

	/**
	 * Returns false only when no "rank" record exists. The record holds five entries, each a UTF
	 * name then an int score, and the sixth slot stays null and 0. A read error still returns
	 * true, keeping what was read and leaving the rest null and 0.
	 */
	private boolean loadRanks() {
		byte[] ranks;
		if ((ranks = GameData
				.accessRecord(true, null, "rank")) != null) {
			rankNames = new String[6];
			rankScores = new int[6];
			try {
				ByteArrayInputStream byteInput = new ByteArrayInputStream(ranks);
				DataInputStream dataInput = new DataInputStream(byteInput);

				for (int i = 0; i < rankNames.length - 1; i++) {
					rankNames[i] = dataInput.readUTF();
					rankScores[i] = dataInput.readInt();
				}
				byteInput.close();
				dataInput.close();
				return true;
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	public static void damagePlayer(byte amount) {
		// No damage while dashing.
		if (dashTimer > 0) {
			return;
		}
		player.armor -= amount;
		// A survivor gets hurtTimer 9. A death clamps armor at 0 and clears boss.
		if (player.armor > 0) {
			player.hurtTimer = 9;
			return;
		}
		player.armor = 0;
		player.state = 4;
		boss = false;
	}

	protected final void clearImages() {
		// Dropping the layers makes the next loadStageImages reload them for the current stage.
		levelImages[0] = levelImages[1] = levelImages[2] = null;
	}

	private void clearMenuImages() {
		rankbg = menuPic = null;
	}

	public final void clearKeys() {
		// Clears both words, so even a key still held is ignored until it is pressed again.
		keyPressed = keyState = 0;
	}

	public void run() {
		Thread t = Thread.currentThread();
		while (t == thread) {
			// Any exception in a frame, including an interrupted wait, is swallowed and the loop
			// carries on.
			try {
				animFrame = (byte) ((++animFrame >= 120) ? 0 : animFrame);
				frameStartTime = System.currentTimeMillis();
				// While hidden nothing is drawn, but animFrame keeps advancing.
				if (isShown()) {
					repaint();
					serviceRepaints();
				}
				// A frame taking 30 ms then waits 70 ms more; one taking 100 ms or longer only
				// yields.
				frameStartTime = System.currentTimeMillis()
						- frameStartTime;
				// cap at 10 frames per second
				if (frameStartTime < 100L) {
					synchronized (this) {
						wait(100L - frameStartTime);
					}
				} else {
					Thread.yield();
				}
			} catch (Exception ex) {
			}
		}
	}

	private void saveRanks() {
		// All six entries are sorted highest first and only the first five written, so the lowest
		// one is dropped.
		sortRanks(0, rankNames.length - 1);
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);

			for (int i = 0; i < rankNames.length - 1; i++) {
				dataOutput.writeUTF(rankNames[i]);
				dataOutput.writeInt(rankScores[i]);
			}
			// Written in the layout loadRanks reads: UTF name, then int score.
			GameData.accessRecord(
					false, byteOutput.toByteArray(), "rank");

			dataOutput.close();
			byteOutput.close();
		} catch (Exception e) {
		}
	}

    /**
     * Public alias that runs the same state setup as setScreen.
     */
    public final void switchScreen(byte newState) {
        setScreen(newState);
    }

	/**
	 * Stores the state, then does its setup: 2 frees menu images, 4 frees stage layers and loads
	 * the menu pictures, 5 swaps menu images for stage layers, 12 and 16 free the layers and clear
	 * canContinue, 15 resets the name to three '_' with both cursors at 0. Keys are cleared last
	 * so the press that caused the change does not act on the new screen.
	 */
	public final void setScreen(byte newState) {
		screenState = newState;
		switch (screenState) {
		case 2: {
			clearMenuImages();
		}
			break;
		case 4: {
			clearImages();
			if (menuPic == null) {
				menuPic = loadImage("/cover.png");
			}
			if (rankbg == null) {
				rankbg = loadImage("/rank.png");
			}
		}
			break;
		case 5: {
			clearMenuImages();
			loadStageImages();
		}
			break;
		case 12:
		case 16: {
			clearImages();
			canContinue = false;
		}
			break;
		case STATE_NAMEENTRY: {
			name = new char[] { '_', '_', '_' };
			nameCursorCol = 0;
			nameCursorIndex = 0;
		}
			break;
		}
		clearKeys();
	}

	protected final void showHelp() {
		// The form is built once and kept until Back drops it; the canvas state is set to the menu
		// so that it shows on return.
		if (helpForm == null) {
			helpForm = new Form(GameData.getString(7));
			helpForm.append(GameData.getString(8));
			helpForm.addCommand(new Command(GameData.getString(16), Command.BACK, 1));
			helpForm.setCommandListener(this);
		}
		midlet.display.setCurrent(helpForm);
		setScreen((byte) 4);
	}

	// sorts ranks by score, highest first
	private void sortRanks(int left, int right) {
		// Hoare-style quicksort with the first element's score as pivot; names swap along with
		// scores to keep pairs together. Scores 300, 200, 100, 50, 20 with 150 in the sixth slot
		// end as 300, 200, 150, 100, 50, 20.
		int low = left, high = right;
		int pivot = rankScores[low];
		while (low < high) {
			while (rankScores[low] > pivot) {
				low++;
			}
			while (rankScores[high] < pivot) {
				high--;
			}
			if (low <= high) {
				int hscTempScore = rankScores[low];
				rankScores[low] = rankScores[high];
				rankScores[high] = hscTempScore;
				String hscTempName = rankNames[low];
				rankNames[low] = rankNames[high];
				rankNames[high] = hscTempName;
				low++;
				high--;
			}
		}
		if (high > left) {
			sortRanks(left, high);
		}
		if (low < right) {
			sortRanks(low, right);
		}
	}

    // bit-by-bit integer square root
    public static int integerSqrt(int n) {
        // Builds the root one bit at a time from 0x8000 down: with bit = 1 << i, (res + bit)^2 =
        // square + (res << (i + 1)) + (bit << i), and the bit is kept when that stays at most n.
        int bit = 0x8000;
        int res = 0;
        int square = 0;
        for (int i = 15; i >= 0; i--) {
            int trial;
            // For n = 10 only i = 1 and i = 0 pass: trial 4 sets res to 2, then 4 + 4 + 1 = 9 sets
            // res to 3. A negative n keeps res at 0.
            if ((trial = square + (res << (i + 1)) + (bit << i)) <= n) {
                res |= bit;
                square = trial;
            }
            bit >>= 1;
        }
        return res;
    }

	public final synchronized void stopGame() {
		// run sees the change at its next loop check and ends; synchronized with start.
		thread = null;
	}

}
