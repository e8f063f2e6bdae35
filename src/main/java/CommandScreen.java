import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * A screen the Launcher fills with a server answer: its header fields, content type, length and
 * body.
 */
interface CommandScreen {
	void load(Hashtable headers, String type, long length, InputStream body);

	void onEnter();

	void onExit();

	void addCommand(Command command);

	void setCommandListener(CommandListener listener);

	void setTitle(String title);
}
