/*
 * Drives the game in MicroEmulator by calling key handlers and paint directly, one frame for each
 * paint. The tests run in name order and share one MIDlet and one GameScreen, so each test begins
 * from the state the previous one left behind. toMenu and play reset the screen through setScreen
 * and menuIndex rather than restarting the MIDlet. Emu.game stops the game's own thread, so frames
 * advance only when a test paints them.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's jobs, driven by keys through the real GameScreen; no promotion server answers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * One GameScreen for the whole class, taken once the MIDlet has reached it.
	 */
	static GameScreen s;

	@BeforeClass
	public static void start() throws Exception {
		// freePort closes its socket before returning, so nothing listens on the port the JAD
		// names.
		Emu.start(Emu.jad(Emu.freePort()));
		s = Emu.game();
	}

	static void toMenu() {
		s.setScreen((byte) 4);
		// Index 1 is START, as test b's message shows.
		s.menuIndex = 1;
	}

	/** From the menu's START to the first frame the player is under control. */
	static void play() {
		toMenu();
		Emu.action(s, Canvas.FIRE);
		// Each wait is bounded: at most 30 frames to reach state 7, then 50 to reach state 5, then
		// 30 more until the player's state is 2.
		Emu.until(s, 7, 30);
		Emu.until(s, 5, 50);
		for (int i = 0; i < 30 && GameCanvas.player.state != 2; i++) {
			s.paint(Emu.g);
		}
		// Armor far above the 20 that kills in test i keeps stray hits from ending a test early.
		GameCanvas.player.armor = 1000;
	}

	/** Kills every enemy as it appears until the screen state is reached. */
	static void clearStage(int state) {
		// Gives up after 5000 frames, so a stage that never ends fails on the caller's assertion
		// instead of hanging. Each frame hits every actor in state 1 with 127.
		for (int i = 0; i < 5000 && s.getScreenState() != state; i++) {
			for (int n = 0; n < GameCanvas.actors.length; n++) {
				if (GameCanvas.actors[n] != null && GameCanvas.actors[n].state == 1) {
					GameCanvas.damageEnemy(GameCanvas.actors[n], (byte) 127);
				}
			}
			s.paint(Emu.g);
		}
	}

	@Test
	public void a_startShowsLogosThenCoverThenMenu() {
		assertEquals(3, s.getScreenState());
		// Runs at most 60 frames from state 3 to state 11, then KEY_NUM0 leads to the menu.
		Emu.until(s, 11, 60);
		assertEquals(11, s.getScreenState());
		Emu.press(s, Canvas.KEY_NUM0);
		assertEquals(4, s.getScreenState());
	}

	@Test
	public void b_menuOffersContinueOnlyDuringAGame() {
		toMenu();
		// With canContinue false, index 0 is skipped: UP from 1 wraps to 5 and DOWN from 5 wraps
		// back to 1. With a game running, UP reaches 0. The flag is cleared again for the tests
		// that follow.
		s.canContinue = false;
		Emu.action(s, Canvas.UP);
		assertEquals("no game: UP from START wraps to EXIT", 5, s.menuIndex);
		Emu.action(s, Canvas.DOWN);
		assertEquals(1, s.menuIndex);
		s.canContinue = true;
		Emu.action(s, Canvas.UP);
		assertEquals(0, s.menuIndex);
		s.canContinue = false;
	}

	@Test
	public void c_helpFormBackReturnsToMenu() throws Exception {
		toMenu();
		s.menuIndex = 4;
		Emu.action(s, Canvas.FIRE);
		Emu.frames(s, 1);
		assertTrue(Emu.waitFor(Form.class) instanceof Form);
		// The Back command is handed straight to the screen's commandAction; the test then polls
		// until the GameScreen is current again.
		s.commandAction(new Command("Back", Command.BACK, 1), Emu.current());
		assertSame(s, Emu.waitFor(GameScreen.class));
		assertEquals(4, s.getScreenState());
	}

	@Test
	public void d_hardIsSavedReadBackAndArmsEnemies() {
		toMenu();
		s.menuIndex = 3;
		Emu.action(s, Canvas.FIRE);
		assertEquals(9, s.getScreenState());
		// RIGHT on screen 9 raises the difficulty, and FIRE saves it and returns to the menu.
		Emu.action(s, Canvas.RIGHT);
		Emu.action(s, Canvas.FIRE);
		assertEquals(4, s.getScreenState());
		GameCanvas.difficulty = 0;
		new GameScreen((GameMIDlet) Emu.midlet);
		// A new GameScreen re-reads the stored difficulty, so 1 here proves it was written. The
		// same enemy then has armor 30 at difficulty 1 and 10 at 0.
		assertEquals("read back from the audio record", 1, GameCanvas.difficulty);
		assertEquals(30, new Enemy(0, (byte) 0).armor);
		GameCanvas.difficulty = 0;
		assertEquals(10, new Enemy(0, (byte) 0).armor);
		// Writes 0 back so later tests and later runs start at difficulty 0.
		GameData.accessRecord(false, new byte[] { 0 }, "audio");
	}

	@Test
	public void e_playerClimbsOnFiveAndSinksOtherwise() {
		play();
		assertEquals("MISSION 1", 1, GameCanvas.stage);
		int y = GameCanvas.player.y;
		s.keyPressed(Canvas.KEY_NUM5);
		Emu.frames(s, 3);
		// Positions are in hundredths of a pixel, since paint coordinates are x / 100. Held 5
		// climbs at least 600 per frame, and on release the player sinks exactly 600 per frame, 6
		// px.
		assertTrue("held 5 climbs every frame", GameCanvas.player.y <= y - 3 * 600);
		s.keyReleased(Canvas.KEY_NUM5);
		y = GameCanvas.player.y;
		Emu.frames(s, 3);
		assertEquals(y + 3 * 600, GameCanvas.player.y);
	}

	@Test
	public void f_wavesSpawnAndShotsScore() {
		play();
		for (int i = 0; i < 60 && GameCanvas.actorCount == 0; i++) {
			s.paint(Emu.g);
		}
		assertTrue("a wave spawned", GameCanvas.actorCount > 0);
		Enemy e = null;
		// actorCount is above 0 here, so the scan finds a slot before running off the array.
		for (int n = 0; e == null; n++) {
			e = GameCanvas.actors[n];
		}
		int score = GameCanvas.score;
		// Places the enemy 2500 units, 25 px, to the player's right at the same height, inside the
		// shots' path for the next 4 frames.
		e.x = GameCanvas.player.x + 2500;
		e.y = GameCanvas.player.y;
		Emu.frames(s, 4);
		assertTrue("shot down", e.state >= 4);
		assertTrue("the kill scores its points", GameCanvas.score >= score + 100);
	}

	@Test
	public void g_itemsHealOrAddScore() throws Exception {
		play();
		Enemy p = GameCanvas.player;
		p.armor = 10;
		// The type 0 particle with 5 raises armor from 10 to 15; the type 2 particle with 650 adds
		// 650 to the score.
		GameCanvas.particles[0] = new Actor(p.x, p.y, 0, 5);
		GameCanvas.particles[1] = new Actor(p.x, p.y, 2, 650);
		GameCanvas.particleCount = 2;
		int score = GameCanvas.score;
		Emu.frames(s, 1);
		assertEquals(15, p.armor);
		assertEquals(score + 650, GameCanvas.score);
		assertNull("a heal item goes at once", GameCanvas.particles[0]);
		GameCanvas.particles[1].x = 20000;
		GameCanvas.particles[1].y = 30000;
		// hurtTimer is zeroed before the frame that the pixel check reads.
		p.hurtTimer = 0;
		Emu.frames(s, 1);
		assertEquals("the score's text still shows", 2, GameCanvas.particles[1].state);
		int[] role = new int[1], drawn = new int[1];
		Image.createImage("/role.png").getRGB(role, 0, 1, 0, 0, 1, 1);
		// The pixel 6 px right of the player's position must equal role.png's top-left pixel, so
		// the score text moved to (200, 300) px has not drawn over the player.
		Emu.screen.getRGB(drawn, 0, 1, p.x / 100 + 6, p.y / 100, 1, 1);
		assertEquals("its text box does not clip the player", role[0], drawn[0]);
	}

	@Test
	public void h_dashOnSixOnceTheGaugeIsFull() {
		play();
		Emu.press(s, Canvas.KEY_NUM6);
		assertEquals("no dash before the gauge fills", 0, GameCanvas.dashTimer);
		// 51 frames fill the gauge. The dash then moves 1400 units, 14 px, a frame for 10 frames,
		// and 11 more frames bring x back to its start with the charge spent.
		Emu.frames(s, 51);
		int x = GameCanvas.player.x;
		Emu.press(s, Canvas.KEY_NUM6);
		assertEquals(20, GameCanvas.dashTimer);
		Emu.frames(s, 10);
		assertEquals(x + 10 * 1400, GameCanvas.player.x);
		Emu.frames(s, 11);
		assertEquals(x, GameCanvas.player.x);
		assertEquals(2, GameCanvas.player.state);
		assertEquals("the charge is spent", 0, GameCanvas.dashCharges);
	}

	@Test
	public void i_damageDeathAndRespawnWhileLivesRemain() {
		play();
		Enemy p = GameCanvas.player;
		p.armor = 25;
		// Armor 25 less 5 leaves 20, and hurtTimer becomes 9. It is zeroed before each further
		// hit, and 20 damage on 20 armor kills.
		p.hurtTimer = 0;
		GameCanvas.damagePlayer((byte) 5);
		assertEquals(20, p.armor);
		assertEquals("hit flash", 9, p.hurtTimer);
		p.hurtTimer = 0;
		GameCanvas.damagePlayer((byte) 20);
		assertEquals(4, p.state);
		// Paints at most 60 frames, until GameCanvas.player is a new object; one life is then
		// gone.
		for (int i = 0; i < 60 && GameCanvas.player == p; i++) {
			s.paint(Emu.g);
		}
		assertNotSame(p, GameCanvas.player);
		assertEquals(4, GameCanvas.lives);
		GameCanvas.lives = 1;
		GameCanvas.player.hurtTimer = 0;
		// On the last life, a hit of 127 must lead to state 16 within 80 frames.
		GameCanvas.damagePlayer((byte) 127);
		Emu.until(s, 16, 80);
		assertEquals("game over", 16, s.getScreenState());
	}

	@Test
	public void j_pauseContinueAndMenuContinue() {
		play();
		Enemy p = GameCanvas.player;
		// -7 toggles between 17 and play (5). -6 goes to the menu, where UP reaches index 0
		// because a game is running. Choosing it keeps the same player, and hideNotify during play
		// returns to the menu at index 0.
		Emu.press(s, -7);
		assertEquals(17, s.getScreenState());
		Emu.press(s, -7);
		assertEquals(5, s.getScreenState());
		Emu.press(s, -6);
		assertEquals(4, s.getScreenState());
		Emu.action(s, Canvas.UP);
		Emu.action(s, Canvas.FIRE);
		assertEquals("CONTINUE", 5, s.getScreenState());
		assertSame(p, GameCanvas.player);
		s.hideNotify();
		assertEquals(4, s.getScreenState());
		assertEquals(0, s.menuIndex);
	}

	@Test
	public void k_stagesLeadToNextMissionThenVictoryThenNameEntryAndRank() {
		play();
		// Stage 1 ends in state 7, and state 5 resumes with stage 2. After the following stage,
		// clearStage stops at 12, the victory state.
		clearStage(7);
		assertEquals(1, GameCanvas.stage);
		Emu.until(s, 5, 50);
		assertEquals("MISSION 2", 2, GameCanvas.stage);
		clearStage(7);
		Emu.until(s, 5, 50);
		clearStage(12);
		assertEquals("victory after the last stage", 12, s.getScreenState());
		// 99999 is above every stored score, so after 40 frames and NUM0 the game enters state 15.
		GameCanvas.score = 99999;
		Emu.frames(s, 40);
		Emu.press(s, Canvas.KEY_NUM0);
		assertEquals(15, s.getScreenState());
		Emu.press(s, Canvas.KEY_NUM5);
		Emu.action(s, Canvas.RIGHT);
		Emu.press(s, Canvas.KEY_NUM5);
		Emu.press(s, -7);
		assertEquals(14, s.getScreenState());
		// A fresh GameScreen reloads the table: 99999 is first and 30000 moves to second. Bytes 2
		// to 4 of the rank record hold the name "AB_".
		GameScreen restarted = new GameScreen((GameMIDlet) Emu.midlet);
		assertEquals(99999, restarted.rankScores[0]);
		assertEquals(30000, restarted.rankScores[1]);
		assertEquals("AB_", new String(GameData.accessRecord(true, null, "rank"), 2, 3));
	}

	@Test
	public void l_secondBossFiresEveryFourthTickWhileClimbing() {
		play();
		// Each loop counter only counts the update calls made: 55 of them, after which bullets are
		// cleared, then 10 more whose shots are counted.
		GameData.stunned = false;
		Enemy boss = new Enemy(22, (byte) 8);
		for (int tick = -20; tick < 35; tick++) {
			boss.update();
		}
		Arrays.fill(GameCanvas.bullets, null);
		for (int tick = 35; tick < 45; tick++) {
			boss.update();
		}
		int shots = 0;
		for (int n = 0; n < GameCanvas.bullets.length; n++) {
			if (GameCanvas.bullets[n] != null && GameCanvas.bullets[n].type < 3) {
				shots++;
			}
		}
		assertEquals("ticks 36, 40 and 44, as on the way down", 3, shots);
	}

	@Test
	public void z_hostDestroyAppDestroysWithoutServer() throws Exception {
		((GameMIDlet) Emu.midlet).destroyApp(true);
		for (int i = 0; i < 100 && !Emu.destroyed(); i++) {
			Thread.sleep(50);
		}
		assertTrue(Emu.destroyed());
	}
}
