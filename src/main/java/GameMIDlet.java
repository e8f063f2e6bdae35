import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet.
 */
public class GameMIDlet extends MIDlet{
	public Display display=null;
	private GameScreen mainScreen=null;
	
	/**
	 * Exit
	 */
	protected void destroyApp(boolean unconditional) {
		// Exit goes through WRAPPER, which shows its exit prompt for a WRAPPER instance and
		// otherwise destroys at once.
		WRAPPER.shutdown(this);
	}

	/**
	 * Pause
	 */
	protected void pauseApp() {
		// mainScreen is still null while the start prompt shows or when building it failed.
		if(mainScreen!=null)
			mainScreen.stopGame();
	}

	/**
	 * Startup
	 */
	protected void startApp() {
		display=Display.getDisplay(this);
		try{
			// The screen is built once and reused, so resuming after a pause continues the same
			// game.
			if(mainScreen==null){
				mainScreen=new GameScreen(this);
			}
			mainScreen.start();
			display.setCurrent(mainScreen);
		}catch(Exception e){}
	}
}
