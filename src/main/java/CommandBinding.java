import javax.microedition.lcdui.Command;

/**
 * Adds its command to the midlet on attach and sends errors to showError; hide does nothing.
 */
final class CommandBinding implements CommandCallback { 
	private final Launcher midlet;
	private final Command command;
	 
	public CommandBinding(Launcher midlet, Command command) {
		this.midlet = midlet;
		this.command = command;
	}
	 
	public void attachCommand() {
		midlet.addCommand(command);
	}
	 
	public void hide() {
	}
	 
	public void onError(Exception e) {
		midlet.showError(e);
	}
}
