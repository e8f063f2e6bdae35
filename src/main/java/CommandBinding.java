import javax.microedition.lcdui.Command;

/**
 * Adds its command to the launcher on attach and sends errors to showError; hide does nothing.
 */
final class CommandBinding implements CommandCallback { 
	private final Launcher launcher;
	private final Command command;
	 
	public CommandBinding(Launcher launcher, Command command) {
		this.launcher = launcher;
		this.command = command;
	}
	 
	public void attachCommand() {
		launcher.addCommand(command);
	}
	 
	public void hide() {
	}
	 
	public void onError(Exception e) {
		launcher.showError(e);
	}
}
