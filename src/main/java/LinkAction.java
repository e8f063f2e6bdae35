import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Open the url when item is selected.
 */
public final class LinkAction implements ItemCommandListener{
	private final Launcher launcher;
	private final String url;
	private final String value;
	
	/**
	 * @param l The launcher
	 * @param u The url to open
	 * @param value The value passed along with the url
	 */
	public LinkAction(Launcher l, String u, String value){
		launcher=l;
		url=u;
		this.value=value;
	}
	
	/**
	 * Called when the item is selected
	 */
	public final void commandAction(Command command, Item item){
		// The command and item are ignored; every selection opens the same url and value fixed at
		// construction.
		launcher.openLink(url, value);
	}
}
