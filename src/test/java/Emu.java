import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts WRAPPER in MicroEmulator's headless host, in this JVM, and drives its screens. */
class Emu {
	static MIDlet midlet;
	static Image screen;
	static Graphics g;

	/** @param jad the JAD whose properties the MIDlet reads, or null for none */
	static void start(String jad) throws Exception {
		String args = "--appclassloader system --rms memory --device org/microemu/device/large/device.xml "
				+ (jad == null ? "" : "--propertiesjad " + jad + " ") + "WRAPPER";
		Headless.main(args.split(" "));
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
	}

	/** A JAD for WRAPPER whose Launcher-URL points at the given port on this machine. */
	static String jad(int port) throws Exception {
		File f = File.createTempFile("program", ".jad");
		f.deleteOnExit();
		Writer w = new FileWriter(f);
		w.write("MIDlet-1: Program, , WRAPPER\nMIDlet-Name: Program\nMIDlet-Vendor: Program\nMIDlet-Version: 1.0\n"
				+ "Launcher-URL: http://localhost:" + port + "/prompt\n");
		w.close();
		return f.getPath();
	}

	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Waits up to five seconds for a screen of the given class. */
	static Displayable waitFor(Class type) throws InterruptedException {
		for (int n = 0; n < 100 && !destroyed() && !type.isInstance(current()); n++) {
			Thread.sleep(50);
		}
		return destroyed() ? null : current();
	}

	/** The game screen, its own thread stopped so that the test paints each frame. */
	static GameScreen game() throws InterruptedException {
		GameScreen s = (GameScreen) waitFor(GameScreen.class);
		s.stopGame();
		Thread.sleep(200);
		return s;
	}

	static void frames(GameScreen s, int n) {
		for (int i = 0; i < n; i++) {
			s.paint(g);
		}
	}

	/** Paints frames until the screen state is reached, at most max of them. */
	static void until(GameScreen s, int state, int max) {
		for (int i = 0; i < max && s.getScreenState() != state; i++) {
			s.paint(g);
		}
	}

	static void press(GameScreen s, int keyCode) {
		s.keyPressed(keyCode);
		s.paint(g);
		s.keyReleased(keyCode);
	}

	static void action(GameScreen s, int gameAction) {
		press(s, s.getKeyCode(gameAction));
	}
}
