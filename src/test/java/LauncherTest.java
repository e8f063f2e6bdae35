/*
 * Starts PromptServer as a separate JVM on a free port and waits until it accepts connections. The
 * emulator is then started with a JAD that points there, and the test waits for the start prompt's
 * MenuCanvas. The tests run in name order and continue one session: each test starts on the page
 * or screen where the previous one ended. The server process is destroyed after the last test.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** WRAPPER's start and exit prompts against the stand-in promotion server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {
	static Process server;
	static MenuCanvas prompt;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		port = Emu.freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The java launcher runs the single source file directly, and inheritIO passes the
		// server's output to the test's console.
		server = new ProcessBuilder(java, "stubs/PromptServer.java", "" + port).inheritIO().start();
		// Tries for up to 30 s, 300 times 100 ms, until a connection succeeds.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		Emu.start(Emu.jad(port));
		prompt = (MenuCanvas) Emu.waitFor(MenuCanvas.class);
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** Waits for the Launcher's page with the given title. */
	static Launcher page(String title) throws Exception {
		// Polls up to 5 s for a Launcher with this title; the assertion then reports the wrong
		// title if it never came.
		for (int n = 0; n < 100 && !(Emu.current() instanceof Launcher && title.equals(Emu.current().getTitle())); n++) {
			Thread.sleep(50);
		}
		assertEquals(title, Emu.current().getTitle());
		return (Launcher) Emu.current();
	}

	/** The item whose label or text is given, chosen as the host does: its default command. */
	static void select(Launcher l, String text) throws Exception {
		for (int i = 0; i < l.size(); i++) {
			Item item = l.get(i);
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				Method m = Item.class.getDeclaredMethod("getItemCommandListener");
				m.setAccessible(true);
				((ItemCommandListener) m.invoke(item)).commandAction(new Command(text, Command.ITEM, 1), item);
				return;
			}
		}
		fail("no item " + text);
	}

	static String texts(Launcher l) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < l.size(); i++) {
			// Non-text items add an empty line, so each item keeps its own line.
			s.append(l.get(i) instanceof StringItem ? ((StringItem) l.get(i)).getText() : "").append('\n');
		}
		return s.toString();
	}

	static void fill(Launcher l, String name, String city) {
		int n = 0;
		// Takes the first FormField and the one after it, as the server's pages list name and then
		// city.
		while (!(l.get(n) instanceof FormField)) {
			n++;
		}
		((FormField) l.get(n)).setString(name);
		((FormField) l.get(n + 1)).setString(city);
	}

	@Test
	public void a_promptCommandsInPriorityOrderAndUriOpensPageAndLink() throws Exception {
		prompt.keyPressed(-6);
		// NUM2 after -6 reaches the page titled More, the command the server gives priority 2.
		prompt.keyPressed(Canvas.KEY_NUM2);
		Launcher l = page("More");
		select(l, "Next page");
		assertTrue(texts(page("Next")).startsWith("Tell us"));
	}

	@Test
	public void b_formSendsTypedValuesByPostAndGet() throws Exception {
		Launcher l = page("Next");
		// The '&' in the city must survive encoding as %26 and come back whole. Because text pages
		// always load into the same Launcher, l stays valid across pages.
		fill(l, "Ann Lee", "Oslo&Bergen");
		select(l, "Send by POST");
		String answer = texts(page("Thanks"));
		assertTrue(answer, answer.contains("Received by POST\nname: Ann Lee\ncity: Oslo&Bergen\n"));
		select(l, "Back");
		fill(page("More"), "Bo", "Rome");
		select(l, "Send by GET");
		answer = texts(page("Thanks"));
		assertTrue(answer, answer.contains("Received by GET\nname: Bo\ncity: Rome\n"));
	}

	@Test
	public void c_failedLinkShowsTheErrorAndKeepsThePrompt() throws Exception {
		Launcher l = page("Thanks");
		// A null target makes the link fetch the url; /missing has no handler on the server, so
		// the failure shows as a FileNotFoundException on the same Launcher.
		new LinkAction(l, "http://localhost:" + port + "/missing", null).commandAction(null, null);
		for (int n = 0; n < 100 && texts(l).indexOf("missing") < 0; n++) {
			Thread.sleep(50);
		}
		assertTrue(texts(l), texts(l).indexOf("FileNotFoundException") >= 0);
		assertSame(l, Emu.current());
	}

	@Test
	public void d_endingCommandStartsTheGame() throws Exception {
		prompt.keyPressed(-6);
		// NUM1 picks Play, priority 1, which ends the start prompt so the game screen appears.
		prompt.keyPressed(Canvas.KEY_NUM1);
		assertNotNull(Emu.game());
	}

	@Test
	public void e_menuExitShowsExitPromptWhoseEndingCommandDestroys() throws Exception {
		GameScreen s = Emu.game();
		s.setScreen((byte) 4);
		// Index 5 is EXIT. The exit prompt is a new MenuCanvas, and NUM1 picks its Exit command,
		// after which the MIDlet should be destroyed within 5 s.
		s.menuIndex = 5;
		Emu.action(s, Canvas.FIRE);
		MenuCanvas exit = (MenuCanvas) Emu.waitFor(MenuCanvas.class);
		assertNotSame(prompt, exit);
		exit.keyPressed(-6);
		exit.keyPressed(Canvas.KEY_NUM1);
		for (int i = 0; i < 100 && !Emu.destroyed(); i++) {
			Thread.sleep(50);
		}
		assertTrue(Emu.destroyed());
	}
}
