/*
 * Runs the game's per-frame screen logic: paint dispatches on the current screen state, and in the
 * play state it reads keys, updates actors, shots, bullets and particles, spawns enemies from the
 * stage's wave table and steps the player's state machine before drawing. The draw order is
 * background layers, particles, y-sorted sprites, bullets, an optional foreground layer and the
 * HUD. Much of the state is shared statics from GameCanvas, such as actors, bullets, trail and
 * their live counts. The loading screen builds the sprites a few per frame. The mission screen
 * then raises stage and calls initStage, which resets the pools and starts wave 0 through
 * startWave before play begins.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor, shot and player positions are kept in hundredths of a pixel and divided by 100 only when
 * drawn, and all play drawing assumes a fixed 240 by 320 pixel area.
 */
public final class GameScreen extends GameCanvas {

    /**
     * playerSprite is the normal body and superPlayerSprite is shown on odd hurtTimer values
     * during the blink. bombSprite is drawn while a dash runs, and shadowSprite is used for the
     * trailing dash shadows.
     */
    private AnimSprite playerSprite,  superPlayerSprite, shadowSprite, bombSprite;
    /**
     * enemySprites is indexed by enemy type, and initStage swaps slots 7 to 9 per stage.
     * bulletSprites is indexed by bullet type and itemSprites by particle type. flashSprites 0 and
     * 1 are the large and small flames, and 2 is drawn on enemy types 0 and 1 and on type 2
     * bullets in state 1. effectSprites[0] is loaded with 5 frames and serves drawFormation and
     * the default death. Slots 1 to 8 are the pieces drawDyingEnemy picks by type.
     */
    private AnimSprite[] enemySprites = new AnimSprite[10],  bulletSprites = new AnimSprite[3],  itemSprites = new AnimSprite[5],  flashSprites = new AnimSprite[3],  effectSprites = new AnimSprite[10];
    /**
     * hpFill and bombFill are drawn whole under a clip as wide as the current value, so they act
     * as bars. hpFrame sits on the bottom edge and lifeIcon at the top left.
     */
    private Image hpFrame,  lifeIcon,  hpFill,  bombFill;
    /**
     * numberSprite shows the lives left using frame lives - 1, which fits its 5 frames since a new
     * game starts with 5 lives. bipFrames is loaded only on stages 2 and 5 and is drawn beside
     * type 8 enemies.
     */
    private AnimSprite numberSprite, bipFrames;
    /**
     * waveIndex selects the levelData row being played. waveLength is that row's entry count,
     * including header entry 0. totalSpawns is the sum of its entries' spawn counts, and
     * spawnedCount is how many have been spawned so far.
     */
    private byte waveIndex, spawnedCount, totalSpawns, waveLength;
    /**
     * Frames to wait after a wave starts before any of its entries spawn, read from entry 0 of the
     * wave row.
     */
    private short waveDelay;
    /**
     * spawning stays true until spawnedCount reaches totalSpawns, and only after that can removing
     * the last actor move on to the next wave. ascending is recomputed on every normal-flight
     * frame from keys 14 and 5.
     */
    private boolean spawning, ascending;
    /**
     * There is one row per wave entry, indexed like the entries, so row 0 is unused. [0] is the
     * countdown to the next spawn, [1] the reload value from getFrameDelay, and [2] how many
     * enemies that entry has spawned. initStage sizes it to the longest wave row, so startWave's
     * indexes stay inside it.
     */
    private byte[][] spawnTimers;
    /**
     * Each background layer has a row {x, y, scroll speed} in pixels. initStage fills y and speed
     * from the layer table and resets x to 0, and drawScrollLayer moves x.
     */
    private int[][] scrollLayers = new int[3][3];
    /**
     * Frames to wait after the last wave is cleared before the player flies off. initStage sets it
     * to 15, so the initial 30 is replaced before play.
     */
    private byte stageTimer = 30;
    /**
     * When true, layer 2 is drawn over the sprites instead of behind them. It is set per stage
     * from the layer table.
     */
    private boolean frontOnTop = false;

    /**
     * Leaves the wave state idle and spawnTimers null. Play on screen 5 uses spawnTimers, so
     * initStage must run first, and mission screen 7 calls it before switching to screen 5.
     */
    public GameScreen(GameMIDlet mid) {
        super(mid);
        waveDelay = 0;
        waveIndex = 0;
        spawning = true;
        spawnTimers = null;
        spawnedCount = 0;
        totalSpawns = 0;
        waveLength = 0;
        ascending = false;
    }

    /**
     * Draws the layers that sit behind everything. paint calls it before particles and sprites, so
     * they are drawn over it.
     */
    private void drawBackground(Graphics g) {
        drawScrollLayer(g, 0);
        drawScrollLayer(g, 1);

        // With frontOnTop set, layer 2 is not drawn here. paint draws it after the sprites instead,
        // so it sits in front of them.
        if (!frontOnTop) {
            drawScrollLayer(g, 2);
        }
    }

    /**
     * Draws one effectSprites[0] burst at each {dx, dy} offset from (bx, cy) in pixels. Each burst
     * uses frame (frame + i) % 5, so neighbours are a frame apart: at frame 3 the seven bursts of
     * a type 7 death show frames 3, 4, 0, 1, 2, 3, 4.
     */
    private void drawFormation(Graphics g, int[][] pattern, int frame, int bx, int cy) {
        for (int i = 0; i < pattern.length; i++) {
            effectSprites[0].drawFrame((frame + i) % 5, g, bx + pattern[i][0], cy + pattern[i][1]);
        }
    }

    /**
     * Draws hit sprite sprites[k] at the enemy's pixel position shifted by (dx, dy). For example,
     * with a frameCount of 4, hurtTimer 3 gives frame 1 and hurtTimer 1 gives frame 3.
     */
    private static void drawHitEffect(Graphics g, int k, int dx, int dy, Enemy r) {
        // The frame index is frameCount minus hurtTimer, so the effect advances one frame each
        // time hurtTimer, the number of hit-flash frames left, is counted down.
        sprites[k].drawFrame(sprites[k].frameCount - r.hurtTimer, g, (r.x / 100) + dx, (r.y / 100) + dy);
    }

    /**
     * Each live bullet is drawn with the sprite for its type. Type 2 bullets in state 1 also get
     * flashSprites[2] 12 px to the right and 5 px above their position.
     */
    private void drawBullets(Graphics g) {
        // Counts the non-null bullets drawn so far, for the early exit against bulletCount below.
        byte n = 0;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                switch (bullets[i].type) {
                    case 2: {
                        bullets[i].draw(g, bulletSprites[bullets[i].type]);
                        if (bullets[i].state == 1) {
                            flashSprites[2].draw(g, bullets[i].x / 100 + 12, bullets[i].y / 100 - 5);
                        }
                        break;
                    }
                    default:
                        bullets[i].draw(g, bulletSprites[bullets[i].type]);
                }
                n++;
            }
            // bulletCount is the number of live bullets. Scanning stops once that many have been
            // drawn.
            if (n >= bulletCount) {
                break;
            }
        }
    }

    /**
     * Advances a death animation by one frame per call and sets state 5 when it finishes. paint's
     * update loop then removes actors in state 5, and for the player state 5 starts the respawn
     * countdown. depth holds the pixels a piece has travelled and deathFrame the frames played,
     * and both are advanced only here.
     */
    private void drawDyingEnemy(Graphics g, Enemy r) {
        switch (r.type) {
            case 0:
            case 1: {
                // Types 0 and 1 show a burst at the body while effectSprites[1] falls 7 px per
                // frame from 20 px below it, and the animation ends once that piece passes y 340,
                // below the 320 px screen. For example, at y 200 px with depth starting at 0, it
                // ends on the 19th call, when depth is 126.
                effectSprites[3].drawFrame(r.deathFrame, g, r.x / 100, r.y / 100);
                effectSprites[1].draw(g, r.x / 100, r.y / 100 + 20 + r.depth);
                if (r.y / 100 + 20 + r.depth > 340) {
                    r.state = 5;
                }
                r.deathFrame++;
                r.depth += 7;
                return;
            }
            case 2:
                // Type 2 has two pieces that slide right by depth at 5 px per frame, the second 28
                // px lower. The end test adds depth to the y pixel and compares the sum with 260.
                effectSprites[4].draw(g, r.x / 100 + r.depth, r.y / 100);
                effectSprites[2].draw(g, r.x / 100 + r.depth, r.y / 100 + 28);
                if (r.y / 100 + r.depth > 260) {
                    r.state = 5;
                }
                r.deathFrame++;
                r.depth += 5;
                return;
            case 3:
                // Type 3 has two pieces, 28 px apart, that fall together at 7 px per frame until y
                // plus depth passes 340.
                effectSprites[5].draw(g, r.x / 100, r.y / 100 + r.depth);
                effectSprites[2].draw(g, r.x / 100, r.y / 100 + 28 + r.depth);
                if (r.y / 100 + r.depth > 340) {
                    r.state = 5;
                }
                r.deathFrame++;
                r.depth += 7;
                return;
            case 4:
            case 5:
            case 6:
                // Types 4 to 6 map to effectSprites 6 to 8 through type + 2. A single piece slides
                // right at 5 px per frame, and the end test uses y plus depth, as for type 2.
                effectSprites[r.type + 2].draw(g, r.x / 100 + r.depth, r.y / 100);
                if (r.y / 100 + r.depth > 340) {
                    r.state = 5;
                }
                r.deathFrame++;
                r.depth += 5;
                return;
            // Types 7 to 9 depend on deathFrame alone. The body is drawn only on even frames, so
            // it blinks, while drawFormation places bursts at fixed offsets. The animation ends on
            // the call where deathFrame becomes 40, which is 40 calls if it began at 0.
            case 7: {
                if (r.deathFrame % 2 == 0) {
                    r.draw(g, enemySprites[r.type]);
                }
                drawFormation(g, new int[][]{{-17, -3}, {2, 0}, {-25, 17}, {25, 21}, {-16, 33}, {-4, 47}, {22, 45}}, r.deathFrame, r.x / 100, r.y / 100);
                r.deathFrame++;
                if (r.deathFrame == 40) {
                    r.state = 5;
                }
                return;
            }
            case 8: {
                if (r.deathFrame % 2 == 0) {
                    r.draw(g, enemySprites[r.type]);
                }
                drawFormation(g, new int[][]{{-17, -3}, {2, 0}, {-25, 17}, {25, 21}, {-16, 33}}, r.deathFrame, r.x / 100, r.y / 100);
                r.deathFrame++;
                if (r.deathFrame == 40) {
                    r.state = 5;
                }
                return;
            }
            case 9: {
                if (r.deathFrame % 2 == 0) {
                    r.draw(g, enemySprites[r.type]);
                }
                drawFormation(g, new int[][]{{-2, -46}, {2, 0}, {21, 19}, {37, -18}, {27, -40}}, r.deathFrame, r.x / 100, r.y / 100);
                r.deathFrame++;
                if (r.deathFrame == 40) {
                    r.state = 5;
                }
                return;
            }
            default:
                // Any type not matched above plays the plain burst in place.
                effectSprites[0].drawFrame(r.deathFrame, g, r.x / 100, r.y / 100);
                r.deathFrame++;

                // The generic death plays effectSprites[0] until deathFrame reaches its
                // frameCount, so deathFrame must start at 0.
                if (r.deathFrame == effectSprites[0].frameCount) {
                    r.state = 5;
                }

        }
    }

    /**
     * Draws background layer i and scrolls it. A missing image draws nothing, and a zero speed
     * draws the image fixed at its {x, y}. Otherwise x drops by the speed each frame while
     * scrolling is on and jumps back to 0 at -240, and a second copy 240 px to the right covers
     * the gap. For example, speed 3 runs 0, -3, ..., -237, then -240 resets to 0, so one loop
     * takes 80 frames.
     */
    private void drawScrollLayer(Graphics g, int i) {
        if (levelImages[i] == null) {
            return;
        }
        if (scrollLayers[i][2] == 0) {
            g.drawImage(levelImages[i], scrollLayers[i][0], scrollLayers[i][1], Graphics.LEFT | Graphics.TOP);
            return;
        }
        // scrolling is held false during a dash, so the layers keep their x but are still drawn.
        if (GameCanvas.scrolling) {
            scrollLayers[i][0] -= scrollLayers[i][2];
            if (scrollLayers[i][0] <= -240) {
                scrollLayers[i][0] = 0;
            }
        }
        g.drawImage(levelImages[i], scrollLayers[i][0], scrollLayers[i][1], Graphics.LEFT | Graphics.TOP);
        if (scrollLayers[i][0] < 0) {
            g.drawImage(levelImages[i], scrollLayers[i][0] + 240, scrollLayers[i][1], Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws actors, the three dash shadows and the player in order of y, so overlapping sprites
     * stack by depth. It also drives part of the dash. It switches the player into state 0 once
     * dashTimer is set and back to state 2, with scrolling, when the dash ends. These changes
     * therefore land after the update step of the same frame.
     */
    private void drawSortedSprites(Graphics g) {
        // Each entry holds {id, y}: actor index, 100 for the player, 101..103 for the bomb shadows
        int[][] order = new int[actorCount + 4][2];
        int count = 0;
        for (byte index = 0; index < actors.length; index++) {
            if (actors[index] != null) {
                order[count][0] = index;
                order[count][1] = actors[index].y;
                count++;
            }
            // Stops once actorCount live actors have been found, so actorCount must match the
            // number of non-null slots.
            if (count >= actorCount) {
                break;
            }
        }
        // The four fixed entries sit after the first actorCount rows: the shadows read trail slots
        // 0, 2 and 4, and the player comes last.
        order[actorCount][0] = 101;
        order[actorCount][1] = trail[0][1];
        order[actorCount + 1][0] = 102;
        order[actorCount + 1][1] = trail[2][1];
        order[actorCount + 2][0] = 103;
        order[actorCount + 2][1] = trail[4][1];
        order[actorCount + 3][0] = 100;
        order[actorCount + 3][1] = player.y;

        // Sort by y so that lower sprites are drawn on top
        for (int pass = order.length - 1; pass > 0; pass--) {
            for (int j = 0; j < pass; j++) {
                if (order[j][1] > order[j + 1][1]) {
                    int i3 = order[j][1];
                    order[j][1] = order[j + 1][1];
                    order[j + 1][1] = i3;
                    int i4 = order[j][0];
                    order[j][0] = order[j + 1][0];
                    order[j + 1][0] = i4;
                }
            }
        }

        for (int i5 = 0; i5 < order.length; i5++) {
            int i6 = order[i5][0];
            switch (i6) {
                case 100: {
                    // A player in state 5 is dead and waiting to respawn, so nothing is drawn for
                    // it.
                    if (player.state == 5) {
                        break;
                    }
                    // While a dash is running (dashTimer > 0), scrolling is held false, and that
                    // freezes the scrolling layers. When the dash counter reaches 0, the player
                    // goes back to state 2 and scrolling resumes.
                    if (player.state == 0) {
                        scrolling = false;
                        if (dashTimer <= 0) {
                            player.state = 2;
                            scrolling = true;
                        }
                    }
                    // The input step in paint only sets dashTimer to 20. This line moves the
                    // player to state 0, so the dash movement in paint's state 0 case starts on
                    // the next frame.
                    if (dashTimer > 0) {
                        player.state = 0;
                        player.draw(g, bombSprite);
                    } else if (player.hurtTimer == 0) {
                        // With no blink running, a player in state 4 plays its death through
                        // drawDyingEnemy, which ends by setting state 5.
                        if (player.state == 4) {
                            drawDyingEnemy(g, player);
                        } else {
                            player.draw(g, playerSprite);
                        }
                    } else if (player.hurtTimer % 2 == 0) {
                        player.draw(g, playerSprite);
                    } else {
                        player.draw(g, superPlayerSprite);
                    }
                    // States 0 to 3 are the flying states, so the flame is not drawn for states 4
                    // and 5.
                    if (player.state <= 3) {
                        // The large flame (rfb) is shown for the forward half of the dash (dashTimer
                        // >= 10), with a wider offset to match its size.
                        flashSprites[dashTimer >= 10 ? 0 : 1].draw(g, (player.x / 100) - (dashTimer >= 10 ? 21 : 15), (player.y / 100) - 3);
                    }
                    break;
                }
                case 101:
                case 102:
                case 103: {
                    // This parses as (i6 - 101) << 1 because subtraction binds tighter than shift.
                    // Ids 101, 102 and 103 read trail slots 0, 2 and 4, and the newest position is
                    // in slot 5, so the shadows lag the player by 5, 3 and 1 frames. Shadows only
                    // show during a dash (state 0). A y of 0 means the slot has not been filled
                    // since trail was last recreated, so that shadow is skipped.
                    if (player.state != 0 || trail[i6 - 101 << 1][1] == 0) {
                        break;
                    }
                    shadowSprite.draw(g, trail[i6 - 101 << 1][0] / 100, trail[i6 - 101 << 1][1] / 100);
                    // The shadows' flames switch from large to small at dashTimer 5, while the
                    // player's own flame switches at 10.
                    flashSprites[dashTimer >= 5 ? 0 : 1].draw(g, trail[i6 - 101 << 1][0] / 100 - (dashTimer >= 5 ? 21 : 15), trail[i6 - 101 << 1][1] / 100 - 3);
                    break;
                }
                default: {
                    // Any other id is an actor index, and an empty slot is skipped.
                    if (actors[i6] == null) {
                        break;
                    }
                    // Actors in state 4 play their death animation instead of their normal sprite
                    // and skip the hit flash below.
                    if (actors[i6].state == 4) {
                        drawDyingEnemy(g, actors[i6]);
                        break;
                    }
                    switch (actors[i6].type) {
                        // Types 0 and 1 carry flashSprites[2] 11 px to the right and 16 px down,
                        // moved by the shared bobOffset.
                        case 0:
                        case 1:
                            actors[i6].draw(g, enemySprites[actors[i6].type]);
                            flashSprites[2].draw(g, actors[i6].x / 100 + 11, actors[i6].y / 100 + 16 + GameCanvas.bobOffset);
                            break;
                        case 7:
                            actors[i6].draw(g, enemySprites[actors[i6].type]);
                            // Type 7 gains damage marks from sprites[1] as armor falls: one below
                            // 80, two below 50, three below 20, and none at 0 or less. For
                            // example, armor 45 shows the first two marks.
                            if (actors[i6].armor > 0 && actors[i6].armor < 80) {
                                sprites[1].draw(g, actors[i6].x / 100, actors[i6].y / 100 + 4);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 50) {
                                sprites[1].draw(g, actors[i6].x / 100 + 12, actors[i6].y / 100 + 15);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 20) {
                                sprites[1].draw(g, actors[i6].x / 100 - 10, actors[i6].y / 100 + 40);
                            }
                            break;
                        case 8:
                            // Type 8 is drawn between two bipFrames copies that bob with
                            // bobOffset, and it adds marks below armor 100, 70, 40 and 20.
                            bipFrames.draw(g, actors[i6].x / 100, actors[i6].y / 100 - 18 + GameCanvas.bobOffset);
                            actors[i6].draw(g, enemySprites[actors[i6].type]);
                            bipFrames.draw(g, actors[i6].x / 100 + 19, actors[i6].y / 100 - 16 + GameCanvas.bobOffset);
                            if (actors[i6].armor > 0 && actors[i6].armor < 100) {
                                sprites[1].draw(g, actors[i6].x / 100 + 17, actors[i6].y / 100 - 4);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 70) {
                                sprites[1].draw(g, actors[i6].x / 100 - 13, actors[i6].y / 100 + 44);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 40) {
                                sprites[1].draw(g, actors[i6].x / 100 - 17, actors[i6].y / 100 + 11);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 20) {
                                sprites[1].draw(g, actors[i6].x / 100 + 16, actors[i6].y / 100 + 37);
                            }
                            break;
                        case 9:
                            actors[i6].draw(g, enemySprites[actors[i6].type]);
                            // Type 9 adds marks below armor 110, 80, 50 and 20.
                            if (actors[i6].armor > 0 && actors[i6].armor < 110) {
                                sprites[1].draw(g, actors[i6].x / 100 + 23, actors[i6].y / 100 + 14);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 80) {
                                sprites[1].draw(g, actors[i6].x / 100 + 26, actors[i6].y / 100 - 40);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 50) {
                                sprites[1].draw(g, actors[i6].x / 100 - 10, actors[i6].y / 100 - 11);
                            }
                            if (actors[i6].armor > 0 && actors[i6].armor < 20) {
                                sprites[1].draw(g, actors[i6].x / 100 + 40, actors[i6].y / 100 - 15);
                            }
                            break;
                        default:
                            actors[i6].draw(g, enemySprites[actors[i6].type]);

                    }
                    // Only actors with a running hit flash (hurtTimer > 0) get the damage sprites
                    // below.
                    if (actors[i6].hurtTimer <= 0) {
                        break;
                    }
                    Enemy r4 = actors[i6];
                    switch (r4.type) {
                        case 7:
                        case 8:
                            // Types 7 and 8 get four extra hit sprites each frame. Each picks its
                            // sprite index from randomRange(2, 5) and a random offset around the
                            // body, so the sparks jump about while hurtTimer runs.
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(-40, -20), GameCanvas.randomRange(65, 45), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(-5, 10), GameCanvas.randomRange(65, 50), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(35, 20), GameCanvas.randomRange(60, 45), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(-20, -35), GameCanvas.randomRange(10, 25), r4);
                            break;
                        case 9: {
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(-22, 0), GameCanvas.randomRange(-23, -5), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(-8, -2), GameCanvas.randomRange(21, 27), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(20, 40), GameCanvas.randomRange(-25, 0), r4);
                            drawHitEffect(g, GameCanvas.randomRange(2, 5), GameCanvas.randomRange(13, 30), GameCanvas.randomRange(25, 45), r4);
                            // initStage loads sprites[6] only for stage 3, the same stage that
                            // loads enemySprites[9].
                            sprites[6].draw(g, r4.x / 100 - 6, 1 + r4.y / 100);
                        }
                        break;
                        default:
                            break;
                    }
                    // Same countdown as drawHitEffect. hurtTimer falls by one per drawn frame and
                    // picks frame frameCount - hurtTimer of sprites[0], so the flash ends when
                    // hurtTimer reaches 0.
                    sprites[0].drawFrame(sprites[0].frameCount - r4.hurtTimer, g, r4.x / 100, r4.y / 100);
                    // Decremented after drawing, so the flash shows one frame for each unit of
                    // hurtTimer it started with.
                    --r4.hurtTimer;
                    break;
                }
            }
        }
    }

    /**
     * Resets everything for the current stage. The player waits off screen to the left in state 3
     * with a 20-frame blink, and the actor, bullet, shot and particle pools are cleared along with
     * their counts. The wave table, spawn timers, scroll layers and stage-specific enemy sprites
     * are then set up. Callers set stage first, and the mission screen raises it just before this
     * call.
     */
    private void initStage() {
        player.hurtTimer = 20;
        // This is -20 px by 160 px. State 3 adds 500 per frame and hands over to state 2 once x
        // passes 4000, so the fly-in lasts 13 frames: -2000 + 13 * 500 = 4500.
        player.x = -2000;
        player.y = 16000;
        boss = false;
        particleCount = 0;
        actorCount = 0;
        bulletCount = 0;
        playerShotCount = 0;
        waveIndex = 0;
        stageTimer = 15;
        // Clears the stun flags held in GameData, so a stun from the previous stage does not carry
        // over.
        GameData.stunned = false;
        GameData.stunTimer = 0;
        player.state = 3;
        dashTimer = 0;
        // The pools are nulled together with their counts above, because every update and draw
        // loop uses those counts to stop early.
        for (int i = 0; i < actors.length; i++) {
            GameCanvas.actors[i] = null;
        }
        for (int j = 0; j < bullets.length; j++) {
            GameCanvas.bullets[j] = null;
        }
        for (int k = 0; k < playerShots.length; k++) {
            GameCanvas.playerShots[k] = null;
        }
        for (int s = 0; s < particles.length; s++) {
            GameCanvas.particles[s] = null;
        }
        levelData = GameData.getLevelData(stage);
        // len ends up as the length of the stage's longest wave row, so spawnTimers has a row for
        // every entry index any wave uses.
        byte len = 0;
        for (int i = 0; i < levelData.length; i++) {
            if (levelData[i].length > len) {
                len = (byte) levelData[i].length;
            }
        }
        spawnTimers = new byte[len][3];
        // Must come after the allocation above, because startWave writes into spawnTimers.
        startWave(waveIndex);
        // Each layerTable row is stage-based with stage starting at 1. Index 0 is the foreground
        // flag, and indices 1..6 give the y and scroll speed for layers 0, 1 and 2.
        frontOnTop = GameData.layerTable[stage - 1][0] == 1;
        // Each layer's x is reset, so every stage starts its scroll loop from 0.
        scrollLayers[0][0] = 0;
        scrollLayers[0][1] = GameData.layerTable[stage - 1][1];
        scrollLayers[0][2] = GameData.layerTable[stage - 1][2];
        scrollLayers[1][0] = 0;
        scrollLayers[1][1] = GameData.layerTable[stage - 1][3];
        scrollLayers[1][2] = GameData.layerTable[stage - 1][4];
        scrollLayers[2][0] = 0;
        scrollLayers[2][1] = GameData.layerTable[stage - 1][5];
        scrollLayers[2][2] = GameData.layerTable[stage - 1][6];
        loadStageImages();

        // The stage-specific slots are cleared first, so a sprite from an earlier stage is not
        // kept. Stages 1 and 4 share slot 7 and stages 2 and 5 share slot 8 with different images.
        // Stage 3 uses slot 9, and any stage above 5 loads none of them.
        enemySprites[7] = enemySprites[8] = enemySprites[9] = bipFrames = null;
        switch (stage) {
            case 1:
                enemySprites[7] = new AnimSprite("/enemy7.png", 1, 40, 15);
                break;
            case 2:
                enemySprites[8] = new AnimSprite("/enemy8.png", 1, 37, 18);
                bipFrames = new AnimSprite("/bip.png", 3, 0, 0);
                break;
            case 3:
                enemySprites[9] = new AnimSprite("/enemy9.png", 1, 12, 66);
                sprites[6] = new AnimSprite("/hurt6.png", 1, 4, 4);
                break;
            case 4:
                enemySprites[7] = new AnimSprite("/enemy10.png", 1, 40, 15);
                break;
            case 5:
                enemySprites[8] = new AnimSprite("/enemy11.png", 1, 37, 18);
                bipFrames = new AnimSprite("/bip.png", 3, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares wave i for spawning: it resets the counters, totals the spawn counts and sets the
     * start delay and each entry's timers. For example, entries with counts 3 and 2 give
     * totalSpawns 5, and spawning stops once five enemies have appeared.
     */
    private void startWave(byte i) {
        spawning = true;
        spawnedCount = 0;
        // Entry 0 of a wave row holds the start delay. Entries 1 onward each hold {movement
        // pattern, spawn count, enemy type, optional initial delay}.
        waveLength = (byte) GameCanvas.levelData[i].length;
        totalSpawns = 0;
        for (int j = 1; j < waveLength; j++) {
            // totalSpawns is a byte, so the counts of one wave must total at most 127.
            totalSpawns += GameCanvas.levelData[i][j][1];
        }
        waveDelay = (short) GameCanvas.levelData[i][0][0];
        for (int k = 1; k < waveLength; k++) {
            // An optional fourth value gives the initial delay in tenths
            if (levelData[i][k].length == 4) {
                // For example, a fourth value of 2 holds that entry back 20 frames after the wave
                // delay ends, and the product must fit in a byte.
                spawnTimers[k][0] = (byte) (GameCanvas.levelData[i][k][3] * 10);
            } else {
                spawnTimers[k][0] = 0;
            }
            // The spacing between spawns depends on the entry's movement pattern through
            // getFrameDelay, and paint reloads the countdown from this value after each spawn.
            spawnTimers[k][1] = GameCanvas.getFrameDelay(GameCanvas.levelData[i][k][0]);
            spawnTimers[k][2] = 0;
        }
    }

    /**
     * Called once per frame to update and draw the screen that getScreenState returns. An
     * exception ends the frame early without an error, and the area outside 240 by 320 is filled
     * afterwards on every call.
     */
    public final void paint(Graphics g) {
        try {
            // All screen drawing assumes a 240 by 320 area, so the clip is reset at the start of
            // each frame.
            g.setClip(0, 0, 240, 320);
            g.setFont(smallFont);
            switch (getScreenState()) {
                case 3:
                    paintLogo(g);
                    break;
                case 4:
                    paintMenu(g);
                    break;
                case 5: {
                    boolean screenChanged;
                    // When keyState is 0, the input checks are skipped.
                    if (keyState == 0) {
                        screenChanged = false;
                    } else {
                        boolean switched = false;
                        // Key 17 leaves to screen 4 with menuIndex 1, and key 18 opens pause
                        // screen 17. Either key skips the rest of this frame.
                        if (consumeHeld((byte) 17)) {
                            setScreen((byte) 4);
                            menuIndex = 1;
                            switched = true;
                        } else if (consumeHeld((byte) 18)) {
                            setScreen((byte) 17);
                            switched = true;
                        } else if (player.state == 2 && consumeHeld((byte) 6) && dashTimer == 0 && dashCharges > 0) {
                            dashTimer = 20;
                            dashCharges--;
                            dashGauge = 0;
                        }
                        screenChanged = switched;
                    }

                    // If a key switched the screen, this frame neither updates nor draws the game.
                    if (!screenChanged) {
                        byte alive = 0;
                        // Updates each live actor and removes those that reached state 5. When the
                        // last one goes and spawning is over, the next wave starts. After the last
                        // wave, waveIndex equals levelData.length, which the stage-end check below
                        // looks for. A removal lowers actorCount before the alive check, so
                        // removing the only actor ends the loop at once.
                        for (int i6 = 0; i6 < actors.length; i6++) {
                            if (actors[i6] != null) {
                                actors[i6].update();
                                if (actors[i6].state == 5) {
                                    actors[i6] = null;
                                    if (--actorCount == 0 && !spawning) {
                                        ++waveIndex;
                                        if (waveIndex < levelData.length) {
                                            startWave(waveIndex);
                                        }
                                    }
                                } else {
                                    alive++;
                                }
                            }
                            if (alive >= actorCount) {
                                break;
                            }
                        }
                        // For example, an entry with count 3 and interval 8 spawns on the first
                        // frame after waveDelay and reloads to 8. It then counts down for 8 frames
                        // and spawns again on the 9th, so its enemies come 9 frames apart. An
                        // entry that has spawned its full count stays at 0 and does nothing.
                        if (spawning) {
                            if (waveDelay == 0) {
                                for (int i11 = 1; i11 < waveLength; i11++) {
                                    if (spawnTimers[i11][0] == 0) {
                                        if (spawnTimers[i11][2] < levelData[waveIndex][i11][1]) {
                                            spawnTimers[i11][0] = spawnTimers[i11][1];
                                            spawnTimers[i11][2]++;
                                            spawnedCount++;
                                            spawnEnemy(levelData[waveIndex][i11][0], levelData[waveIndex][i11][2]);
                                        }
                                    } else {
                                        spawnTimers[i11][0]--;
                                    }
                                }
                                // spawnedCount sums over all entries, so spawning ends only when
                                // every entry has spawned its full count.
                                if (spawnedCount >= totalSpawns) {
                                    spawning = false;
                                }
                            } else {
                                waveDelay--;
                            }
                        }
                        // waveIndex equals levelData.length only after the last wave's actors have
                        // all been removed. stageTimer then counts down 15 frames before the exit
                        // flight begins.
                        if (waveIndex == levelData.length) {
                            if (stageTimer == 0) {
                                // Only normal flight switches to the exit flight. A dying or
                                // dashing player is left as it is.
                                if (player.state == 2) {
                                    player.state = 3;
                                }
                            } else {
                                stageTimer--;
                            }
                        }
                        byte s = 0;
                        // Player shots and bullets are removed at state 0, unlike actors, which
                        // are removed at state 5.
                        for (int i = 0; i < playerShots.length; i++) {
                            if (playerShots[i] != null) {
                                playerShots[i].update();
                                if (playerShots[i].state == 0) {
                                    playerShots[i] = null;
                                    --playerShotCount;
                                } else {
                                    s++;
                                }
                            }
                            // Same early-exit rule as the actor loop, with playerShotCount as
                            // the live count for the player's shots.
                            if (s >= playerShotCount) {
                                break;
                            }
                        }
                        byte i15 = 0;
                        for (int i14 = 0; i14 < bullets.length; i14++) {
                            if (bullets[i14] != null) {
                                bullets[i14].update();
                                if (bullets[i14].state == 0) {
                                    bullets[i14] = null;
                                    --bulletCount;
                                } else {
                                    i15++;
                                }
                            }
                            // Same early-exit rule, with bulletCount as the live bullet count.
                            // drawBullets relies on that count too.
                            if (i15 >= bulletCount) {
                                break;
                            }
                        }
                        // Keep a short trail of past player positions for the bomb shadows
                        for (int i6 = 0; i6 < trail.length; i6++) {
                            if (i6 < trail.length - 1) {
                                trail[i6][0] = trail[i6 + 1][0];
                                trail[i6][1] = trail[i6 + 1][1];
                            } else {
                                trail[i6][0] = player.x;
                                trail[i6][1] = player.y;
                            }
                        }
                        boolean stageEnded = false;
                        // Counted down here in every player state, so the fire tests in states 0
                        // and 2 see the frames that remain.
                        if (fireCooldown > 0) {
                            fireCooldown--;
                        }
                        // player.hurtTimer is a per-frame countdown used for the blink in
                        // drawSortedSprites. It is set to 20 at stage start.
                        if (player.hurtTimer > 0) {
                            player.hurtTimer--;
                        }
                        switch (player.state) {
                            case 0:
                                // dashTimer starts at 20, so after each decrement it runs 19..0. The
                                // player moves +14 px for the 10 frames at 10 or above and -14 px
                                // for the 10 frames below, ending where the dash began.
                                if (dashTimer > 0) {
                                    dashTimer--;
                                    if (dashTimer >= 10) {
                                        player.x += 1400;
                                    } else {
                                        player.x -= 1400;
                                    }
                                }

                                // fireCooldown counts down once per frame. A
                                // shot is fired when it reaches 0 or below, and then it reloads
                                // from fireInterval.
                                if (fireCooldown <= 0) {
                                    player.fireFirstShot();
                                    fireCooldown = fireInterval;
                                }
                                break;
                            case 2:
                                // dashGauge fills by one per frame up to 50. The
                                // charge is set to 1 and never accumulates, and the bar drawn
                                // later is dashGauge px wide.
                                if (dashGauge < 50) {
                                    dashGauge++;
                                } else {
                                    dashCharges = 1;
                                }

                                // The player climbs by velX while key 14 or 5 is pressed and sinks
                                // by velX otherwise. y is kept between about 2000 and 30000 (20
                                // and 300 px). Each bound is tested before the step, so y can end
                                // up to one velX past it.
                                if (consumePressed((byte) 14) || consumePressed((byte) 5)) {
                                    ascending = true;
                                } else {
                                    ascending = false;
                                }
                                if (ascending) {
                                    if (player.y > 2000) {
                                        player.y = player.y - player.velX;
                                    }
                                } else if (player.y < 30000) {
                                    player.y = player.y + player.velX;
                                }

                                if (fireCooldown <= 0) {
                                    player.fireFirstShot();
                                    fireCooldown = fireInterval;
                                }
                                break;
                            // While stageTimer is nonzero, the player moves 5 px per frame until x
                            // passes 40 px, then takes control in state 2. Once the timer has run
                            // out, it keeps moving until x passes 260 px, off the right edge. It
                            // then goes to screen 7 for the next stage, or to screen 12 after the
                            // last one.
                            case 3:
                                if (dashTimer > 0) {
                                    dashTimer--;
                                }
                                player.x += 500;

                                if (stageTimer == 0) {
                                    if (player.x > 26000) {
                                        switchScreen(stage < GameData.stageCount ? (byte) 7 : (byte) 12);
                                        stageEnded = true;
                                    }
                                } else if (player.x > 4000) {
                                    player.state = 2;
                                }
                                break;
                            case 5:
                                // respawnTimer delays the respawn after death. lives is then
                                // decremented, and the remaining lives are shown
                                // through numberSprite. At 0 the game-over screen follows,
                                // otherwise a fresh player is created.
                                respawnTimer--;

                                if (respawnTimer == 0) {
                                    lives--;
                                    if (lives == 0) {
                                        switchScreen((byte) 16);
                                        menuIndex = 1;
                                        stageEnded = true;
                                    } else {
                                        player = new Enemy(-20, 160);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // After a screen switch in this frame, nothing is drawn for the old
                        // screen.
                        if (!stageEnded) {
                            byte i4 = 0;
                            // Particles are updated and removed at state 0, with the same early
                            // exit on particleCount.
                            for (int i3 = 0; i3 < particles.length; i3++) {
                                if (particles[i3] != null) {
                                    particles[i3].update();
                                    if (particles[i3].state == 0) {
                                        particles[i3] = null;
                                        particleCount--;
                                    } else {
                                        i4++;
                                    }
                                }
                                if (i4 >= particleCount) {
                                    break;
                                }
                            }
                            // This order sets the layering, and the HUD drawn at the end always
                            // sits on top.
                            drawBackground(g);
                            byte i16 = 0;
                            for (int i17 = 0; i17 < particles.length; i17++) {
                                if (particles[i17] != null) {
                                    Actor actor = particles[i17];
                                    AnimSprite sprite = itemSprites[particles[i17].type];
                                    if (actor.state == 2) {
                                        // Damage-number particles (state 2) are drawn as text
                                        // clipped to a 50x20 box at the particle's top-left; the
                                        // full clip is restored for what is drawn after them.
                                        g.setClip((actor.x - actor.halfWidth) / 100, (actor.y - actor.halfHeight) / 100, 50, 20);
                                        drawOutlinedText(g, String.valueOf(actor.damage), actor.x / 100, (actor.y - actor.halfHeight) / 100, 16776960, 16711680, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, 240, 320);
                                    } else {
                                        sprite.draw(g, actor.x / 100, actor.y / 100);
                                    }
                                    i16++;
                                }
                                if (i16 >= particleCount) {
                                    break;
                                }
                            }
                            drawSortedSprites(g);
                            drawBullets(g);
                            // On frontOnTop stages layer 2 is drawn here, in front of the sprites.
                            if (frontOnTop) {
                                g.setClip(0, 0, 240, 320);
                                drawScrollLayer(g, 2);
                            }
                            // The HP bar is armor * 2 px wide: for example, armor 25 shows 50 px
                            // of hpFill.
                            int i18 = player.armor << 1;
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(hpFrame, 0, 316, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawImage(lifeIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
                            drawOutlinedText(g, String.valueOf(score), 229, 7, 16776960, 16711680, Graphics.TOP | Graphics.RIGHT);
                            // When the gauge is full, an outline around the bomb bar (x 24 to 78,
                            // y 309 to 314) switches between two colours on alternate animFrame
                            // values.
                            if (dashGauge == 50) {
                                g.setColor(animFrame % 2 == 0 ? 16776960 : 16711680);
                                g.fillRect(26, 309, 50, 1);
                                g.fillRect(25, 310, 1, 1);
                                g.fillRect(24, 311, 2, 1);
                                g.fillRect(25, 313, 1, 1);
                                g.fillRect(26, 314, 50, 1);
                                g.fillRect(76, 310, 1, 1);
                                g.fillRect(77, 311, 2, 1);
                                g.fillRect(76, 313, 1, 1);
                            }
                            // Each bar image is drawn whole, and the clip cuts it to the current
                            // width.
                            g.setClip(26, 299, i18, 2);
                            g.drawImage(hpFill, 26, 299, Graphics.TOP | Graphics.LEFT);
                            g.setClip(26, 311, dashGauge, 2);
                            g.drawImage(bombFill, 26, 311, Graphics.TOP | Graphics.LEFT);
                            // Uses frame lives - 1, so 5 lives shows frame 4 and 1 life shows
                            // frame 0.
                            numberSprite.drawFrame(lives - 1, g, 34, 5);
                        }
                    }
                    break;
                }
                case 11:
                    paintCover(g);
                    break;
                case 9:
                    paintOptions(g);
                    break;
                case 8:
                    showHelp();
                    break;
                case 7:
                    // The mission title is drawn once, on the frame where screenTimer is 40. It
                    // shows stage + 1 because stage is raised only when this screen ends. The
                    // screen ends after 40 frames, or earlier on a key press.
                    if (screenTimer == 40) {
                        clearImages();
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        drawOutlinedText(g, "MISSION " + (stage + 1), 120, 160, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    screenTimer--;
                    // && binds tighter than ||, so a key ends the screen early only if keyPressed
                    // and keyState are both nonzero.
                    if (screenTimer == 0 || keyPressed != 0 && keyState != 0) {
                        // Raises stage, sets the stage up and goes to play. trail is recreated so
                        // positions from the previous stage leave no shadows, and screenTimer is
                        // reset for the next mission screen.
                        stage++;
                        initStage();
                        switchScreen((byte) 5);
                        cover = null;
                        screenTimer = 40;
                        GameCanvas.trail = new int[6][2];
                    }
                    break;
                // Screen 6 draws only the background layers, which keep scrolling while scrolling
                // is on.
                case 6: {
                    drawBackground(g);
                }
                break;
                case 2:
                    // Once loading is done, a new game starts here with a fresh player, 5 lives
                    // and score 0, and the mission screen follows.
                    if (resourcesLoaded) {
                        loadStep = 0;
                        canContinue = true;
                        player = new Enemy(-20, 160);
                        lives = 5;
                        score = 0;
                        bobOffset = 0;
                        // stage is set one below firstStage because screen 7 increments it
                        // before initStage.
                        stage = (byte) (GameData.firstStage - 1);
                        // The mission screen draws its title only when screenTimer is 40, so it is
                        // reset here.
                        screenTimer = 40;
                        switchScreen((byte) 7);
                        break;
                    }
                    // Load resources a few at a time, one step per frame
                    switch (loadStep++) {
                        case 0: {
                            playerSprite = new AnimSprite("/role.png", 2, 12, 11);
                            superPlayerSprite = new AnimSprite("/superrole.png", 2, 12, 11);
                            shadowSprite = new AnimSprite("/rolebombshadow.png", 1, 12, 11);
                            bombSprite = new AnimSprite("/rolebomb.png", 1, 12, 11);
                            break;
                        }
                        case 1:
                            enemySprites[0] = new AnimSprite("/enemy0.png", 1, 29, 14);
                            enemySprites[1] = new AnimSprite("/enemy1.png", 1, 29, 14);
                            enemySprites[2] = new AnimSprite("/enemy2.png", 1, 22, 17);
                            enemySprites[3] = new AnimSprite("/enemy3.png", 1, 22, 17);
                            break;
                        case 2:
                            enemySprites[4] = new AnimSprite("/enemy4.png", 1, 28, 21);
                            enemySprites[5] = new AnimSprite("/enemy5.png", 1, 28, 19);
                            enemySprites[6] = new AnimSprite("/enemy6.png", 1, 24, 4);
                            break;
                        case 4:
                            bulletSprites[0] = new AnimSprite("/enemy_bullet0.png", 4, 4, 4);
                            bulletSprites[1] = new AnimSprite("/boss_bullet0.png", 4, 20, 5);
                            bulletSprites[2] = new AnimSprite("/boss_bullet1.png", 1, 12, 5);
                            break;
                        case 5:
                            flashSprites[0] = new AnimSprite("/rfb.png", 2, 0, 0);
                            flashSprites[1] = new AnimSprite("/rfs.png", 2, 0, 0);
                            flashSprites[2] = new AnimSprite("/rse0.png", 2, 0, 0);
                            break;
                        case 6:
                            itemSprites[0] = new AnimSprite("/addbighp.png", 2, 14, 12);
                            itemSprites[1] = new AnimSprite("/addsmallhp.png", 2, 8, 7);
                            itemSprites[2] = new AnimSprite("/addbigscore.png", 2, 6, 12);
                            itemSprites[3] = new AnimSprite("/addmiddlescore.png", 2, 6, 9);
                            itemSprites[4] = new AnimSprite("/addsmallscore.png", 2, 6, 7);
                            break;
                        case 7:
                            effectSprites[0] = new AnimSprite("/burst.png", 5, 13, 17);
                            effectSprites[1] = new AnimSprite("/burst00.png", 1, 14, 17);
                            effectSprites[2] = new AnimSprite("/burst01.png", 1, 16, 21);
                            effectSprites[3] = new AnimSprite("/burst1.png", 2, 26, 22);
                            effectSprites[4] = new AnimSprite("/burst2.png", 1, 27, 26);
                            effectSprites[5] = new AnimSprite("/burst3.png", 1, 13, 27);
                            effectSprites[6] = new AnimSprite("/burst4.png", 1, 28, 21);
                            effectSprites[7] = new AnimSprite("/burst5.png", 1, 28, 19);
                            effectSprites[8] = new AnimSprite("/burst6.png", 1, 24, 4);
                            hpFrame = GameCanvas.loadImage("/hpframe.png");
                            lifeIcon = GameCanvas.loadImage("/life.png");
                            numberSprite = new AnimSprite("/num.png", 5, 0, 0);
                            bombFill = GameCanvas.loadImage("/b.png");
                            hpFill = GameCanvas.loadImage("/blood.png");
                            break;
                        case 8:
                            sprites[0] = new AnimSprite("/hurt0.png", 4, 14, 15);
                            sprites[1] = new AnimSprite("/hurt1.png", 4, 6, 13);
                            sprites[2] = new AnimSprite("/hurt2.png", 4, 7, 7);
                            sprites[3] = new AnimSprite("/hurt3.png", 4, 4, 4);
                            sprites[4] = new AnimSprite("/hurt4.png", 4, 4, 4);
                            sprites[5] = new AnimSprite("/hurt5.png", 4, 4, 4);
                            break;
                        case 12:
                            resourcesLoaded = true;
                            break;
                        default:
                            break;
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (!resourcesLoaded) {
                        g.setColor(10002632);
                        // The bar grows 10 px per step and stops growing after step 10: loadStep 4
                        // draws it 86 px wide, and any step above 10 draws 146 px.
                        g.fillRect(15, 295, (loadStep > 10 ? 10 : loadStep) * 10 + 46, 4);
                        g.fillRect(14, 296, ((loadStep > 10 ? 10 : loadStep) * 10) + 48, 2);
                        drawOutlinedText(g, "LOADING", 22, 169, 16316664, 10002632, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                // Pause screen: key 17 returns to the menu with menuIndex 0, and key 18 resumes
                // play. Keys are cleared on every frame here, and the word Pause blinks with
                // animFrame.
                case 17:
                    if (consumePressed((byte) 17)) {
                        setScreen((byte) 4);
                        menuIndex = 0;
                    } else if (consumePressed((byte) 18)) {
                        setScreen((byte) 5);
                    }
                    clearKeys();
                    g.setColor(16777215);
                    g.fillRect(80, 62, 80, 24);
                    g.fillRect(0, 296, 240, 1);
                    g.setColor(12303291);
                    g.fillRect(0, 297, 240, 23);
                    g.setColor(2448385);
                    if (animFrame % 2 == 0) {
                        g.drawString("Pause", 120, 66, Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setColor(0);
                    g.drawString("Return", 0, 316, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("Continue", 240, 316, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                // Win screen: the image is drawn once at screenTimer 40, and keys are ignored
                // until the timer reaches 0. A score above rankScores[4] then goes to name entry;
                // any other score goes to the menu. The prompt string is drawn on the frame the
                // timer reaches 1.
                case 12:
                    if (screenTimer == 40) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (bgImage == null) {
                            bgImage = GameCanvas.loadImage("/win.png");
                        }
                        if (bgImage != null) {
                            g.drawImage(bgImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    if (screenTimer > 0) {
                        screenTimer--;
                    }
                    if (screenTimer == 0 && keyState != 0) {
                        stage = 0;
                        if (score > rankScores[4]) {
                            setScreen(STATE_NAMEENTRY);
                        } else {
                            setScreen((byte) 4);
                        }
                        menuIndex = 1;
                        // bgImage is shared by screens 12 and 16, so it is cleared here and the
                        // next end screen loads its own image.
                        bgImage = null;
                        screenTimer = 40;
                        break;
                    }
                    if (screenTimer == 1) {
                        g.setColor(16711680);
                        g.drawString(GameData.getString(11), 120, 190, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                case STATE_NAMEENTRY:
                    paintNameEntry(g);
                    break;
                case 14:
                    paintRanks(g);
                    break;
                // Game-over screen, which works the same way as screen 12 but loads a different
                // image.
                case 16:
                    if (screenTimer == 40) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (bgImage == null) {
                            bgImage = GameCanvas.loadImage("/gameover.png");
                        }
                        if (bgImage != null) {
                            g.drawImage(bgImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    if (screenTimer > 0) {
                        screenTimer--;
                    }
                    if (screenTimer == 0 && keyState != 0) {
                        stage = 0;
                        if (score > rankScores[4]) {
                            setScreen(STATE_NAMEENTRY);
                        } else {
                            setScreen((byte) 4);
                        }
                        menuIndex = 1;
                        bgImage = null;
                        screenTimer = 40;
                        break;
                    }
                    if (screenTimer == 1) {
                        g.setColor(16711680);
                        g.drawString(GameData.getString(11), 120, 190, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
        } finally {
            // Runs even when the frame ends early in the catch block, so a press is seen by one
            // frame only; a held key stays in keyState until it is released.
            keyPressed = 0;
        }
        // Fills the strips to the right of and below the 240 by 320 area whenever the display is
        // larger, on every frame.
        g.setColor(8947848);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(240, 0, getWidth() - 240, getHeight());
        g.fillRect(0, 320, 240, getHeight() - 320);
    }
}
