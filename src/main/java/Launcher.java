/*
 * Fetches the promotion prompt from the Launcher-URL property, adding URL-encoded app and prompt
 * parameters, and shows the answer. Each request runs on its own thread, reads the response
 * headers into a Hashtable and passes them with the body to show. show sends image answers to a
 * new MenuCanvas and loads any other answer into this Form as a text page of text, link, field and
 * submit lines. The Continue command, or a HintedCommand of BACK or EXIT type, calls end, which
 * restarts or exits through the wrapper. setWrapper must come before any prompt ends, and setAppId
 * before showPrompt, since both values are read there.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the promotion server's prompt when the game starts and when it exits. The server's
 * address is the MIDlet property Launcher-URL.
 */
public final class Launcher extends Form implements CommandScreen, CommandListener {
	private final MIDlet midlet;
	// The Launcher's own command: it ends the prompt.
	private final Command next = new Command("Continue", Command.SCREEN, 1);
	private String appId;
	private WRAPPER wrapper;
	private boolean exitPrompt;
	private CommandScreen screen;

	public Launcher(MIDlet midlet) {
		super(null);
		this.midlet = midlet;
		setCommandListener(this);
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setWrapper(WRAPPER wrapper) {
		this.wrapper = wrapper;
	}

	public final void showStartPrompt() {
		showPrompt(false);
	}

	public final void showExitPrompt() {
		showPrompt(true);
	}

	private void showPrompt(boolean exit) {
		exitPrompt = exit;
		StringBuffer s = new StringBuffer();
		appendParam(s, "app", appId);
		appendParam(s, "prompt", exit ? "exit" : "start");
		// Unlike request and post, the start and exit prompts pass no CommandBinding of the
		// Continue command to ChainedCallback.
		send(midlet.getAppProperty("Launcher-URL") + "?" + s, null, new ChainedCallback(this, null));
	}

	/**
	 * Ends the prompt: the game starts after the start prompt, the MIDlet is destroyed after the
	 * exit prompt.
	 */
	private void end() {
		if (exitPrompt) {
			wrapper.exit();
		} else {
			wrapper.restart();
		}
	}

	public final void request(String url) {
		send(url, null, new ChainedCallback(this, new CommandBinding(this, next)));
	}

	public final void post(String url, String data) {
		send(url, data, new ChainedCallback(this, new CommandBinding(this, next)));
	}

	private void send(final String url, final String data, final CommandCallback callback) {
		// attachCommand runs on the caller's thread before the worker starts; everything after it
		// runs on the worker.
		callback.attachCommand();
		new Thread() {
			public void run() {
				HttpConnection c = null;
				try {
					c = (HttpConnection) Connector.open(url);
					if (data != null) {
						c.setRequestMethod(HttpConnection.POST);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = c.openOutputStream();
						out.write(data.getBytes("UTF-8"));
						out.close();
					}
					Hashtable headers = new Hashtable();
					// Header indices are read from 0 until the first null key; a key that repeats
					// keeps its last value in the Hashtable.
					for (int n = 0; c.getHeaderFieldKey(n) != null; n++) {
						headers.put(c.getHeaderFieldKey(n), c.getHeaderField(n));
					}
					InputStream in = c.openInputStream();
					// hide comes before the page is built, and the body stream is read by show on
					// this worker thread; an exception thrown while showing also reaches onError.
					callback.hide();
					show(headers, c.getType(), c.getLength(), in);
					in.close();
				} catch (Exception e) {
					callback.onError(e);
				} finally {
					// A failure to close is swallowed so it cannot raise a second onError for the
					// same request.
					try {
						if (c != null) {
							c.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	private void show(Hashtable headers, String type, long length, InputStream in) {
		// Only a type beginning "image" gets a MenuCanvas; "image/png" does, while "text/plain;
		// charset=utf-8" or a null type loads into this Form.
		CommandScreen page = type != null && type.startsWith("image") ? (CommandScreen) new MenuCanvas(this) : this;
		page.load(headers, type, length, in);
		page.setCommandListener(this);
		// The old screen's onExit runs before the new one's onEnter; on the first answer there is
		// no old screen.
		if (screen != null) {
			screen.onExit();
		}
		screen = page;
		page.onEnter();
		Display.getDisplay(midlet).setCurrent((Displayable) page);
	}

	/**
	 * A text page: one line of the body an item, its fields separated by '|'.
	 */
	public final void load(Hashtable headers, String type, long length, InputStream body) {
		// Old items are cleared first; if the body cannot be read, showError replaces the page and
		// the title is left unchanged.
		deleteAll();
		String text;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = body.read(); b != -1; b = body.read()) {
				bytes.write(b);
			}
			text = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			showError(e);
			return;
		}
		Vector fields = new Vector();
		// Each line is trimmed, which also drops a '\r' before the '\n', then split on '|'. split
		// always yields at least one element, so elementAt(0) is safe even for an empty line,
		// which matches no kind. Unknown kinds and lines with too few fields are skipped silently.
		Vector lines = split(text, '\n');
		for (int n = 0; n < lines.size(); n++) {
			Vector p = split(((String) lines.elementAt(n)).trim(), '|');
			String kind = (String) p.elementAt(0);
			if (kind.equals("text") && p.size() > 1) {
				append(new StringItem(null, (String) p.elementAt(1)));
			} else if (kind.equals("link") && p.size() > 3) {
				String value = (String) p.elementAt(2);
				appendButton((String) p.elementAt(3), Item.HYPERLINK, new LinkAction(this, (String) p.elementAt(1), value.length() == 0 ? null : value));
			} else if (kind.equals("field") && p.size() > 3) {
				FormField f = new FormField((String) p.elementAt(1), (String) p.elementAt(2), (String) p.elementAt(3));
				append(f);
				fields.addElement(f);
			} else if (kind.equals("submit") && p.size() > 3) {
				FormSubmitAction action = new FormSubmitAction(this, (String) p.elementAt(1), (String) p.elementAt(2));
				// A submit takes only the fields appended since the previous submit, then empties
				// the list, so two forms on one page each send their own fields.
				for (int i = 0; i < fields.size(); i++) {
					action.addElement(fields.elementAt(i));
				}
				fields.removeAllElements();
				appendButton((String) p.elementAt(3), Item.BUTTON, action);
			}
		}
		// A missing Title header gives null from the Hashtable, so the page then has no title.
		setTitle((String) headers.get("Title"));
	}

	private void appendButton(String label, int mode, ItemCommandListener listener) {
		StringItem item = new StringItem(null, label, mode);
		// The default command carries the button's own label, so selecting the item fires a
		// command with that text.
		item.setDefaultCommand(new Command(label, Command.ITEM, 1));
		item.setItemCommandListener(listener);
		append(item);
	}

	private static Vector split(String s, char c) {
		Vector v = new Vector();
		int start = 0;
		// Empty pieces are kept: "a||b" splits into "a", "" and "b", a trailing separator adds a
		// final "", and a string with no separator comes back whole.
		for (int i = s.indexOf(c); i != -1; i = s.indexOf(c, start)) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		return v;
	}

	public final void onEnter() {
	}

	public final void onExit() {
	}

	public final void commandAction(Command c, Displayable d) {
		int type = c.getCommandType();
		// && binds tighter than ||: Continue, or a HintedCommand of BACK or EXIT type, ends the
		// prompt. Any other HintedCommand opens its url with its hint, and other commands are
		// ignored.
		if (c == next || c instanceof HintedCommand && (type == Command.BACK || type == Command.EXIT)) {
			end();
		} else if (c instanceof HintedCommand) {
			openLink(((HintedCommand) c).getUrl(), ((HintedCommand) c).getHint());
		}
	}

	/**
	 * With no value the url is fetched and shown; with a value (a target) the device opens it.
	 */
	public final void openLink(String url, String value) {
		if (value == null) {
			request(url);
			return;
		}
		try {
			// If the device refuses the request, the error replaces the current page.
			midlet.platformRequest(url);
		} catch (Exception e) {
			showError(e);
		}
	}

	public final void showWait() {
		deleteAll();
		append("Please wait.");
		Display.getDisplay(midlet).setCurrent(this);
	}

	public final void hideWait() {
		deleteAll();
	}

	public final void showError(Exception e) {
		deleteAll();
		append(e.toString());
		// Continue is added so the user can still leave an error page and end the prompt.
		addCommand(next);
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Ends the prompt at once, so a dead server never keeps the game from starting or the MIDlet
	 * from exiting.
	 */
	public final void handleError(Exception e) {
		// The exception is not shown or kept.
		end();
	}

	/**
	 * Appends name=value, URL-encoded, joined to what is there with '&'.
	 */
	public static void appendParam(StringBuffer s, String name, String value) {
		// Starting from an empty buffer, app "x y" and then prompt "start" give
		// "app=x+y&prompt=start".
		if (s.length() > 0) {
			s.append('&');
		}
		encode(s, name);
		s.append('=');
		encode(s, value);
	}

	private static void encode(StringBuffer s, String value) {
		byte[] b;
		try {
			b = value.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform's default encoding if UTF-8 is not supported.
			b = value.getBytes();
		}
		for (int i = 0; i < b.length; i++) {
			// Masking makes the signed byte 0..255; for example 'é' is the UTF-8 bytes 0xC3 0xA9
			// and is written as "%C3%A9".
			int c = b[i] & 0xff;
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) != -1) {
				s.append((char) c);
			} else if (c == ' ') {
				s.append('+');
			} else {
				// Each other byte becomes two upper-case hex digits: '&' (0x26) becomes "%26", so
				// a value with '&' cannot split the query.
				s.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
	}

	public static int parseInt(String s, int def) {
		try {
			// A null or non-numeric string makes Integer.parseInt throw, and def is returned
			// instead.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
}
