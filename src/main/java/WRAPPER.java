import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** 
 * Employs the Launcher class to show its prompt on start and on exit.
 */
public class WRAPPER extends GameMIDlet{
	private boolean started; 
	private static boolean exiting;
	private Displayable savedScreen;


	public static void shutdown(MIDlet midlet){
		if(midlet instanceof WRAPPER){
			// Static flag so a startApp call while the exit prompt shows does not restart the
			// game.
			exiting=true;
			Launcher l=new Launcher(midlet);
			l.setAppId("YOUR_APP_ID");
			l.setWrapper((WRAPPER)midlet);
			l.showExitPrompt();
		}
		else{
			midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Clears the exiting flag and destroys the MIDlet.
	 */
	public final void exit(){
		// Cleared before destroying so the flag does not block a later start.
		exiting=false;
		super.notifyDestroyed();
	}
	
	/**
	 * On the first call shows the Launcher start prompt; later calls restore the
	 * saved screen and start the game unless the MIDlet is exiting.
	 */
	public void startApp() {	
		if(started){
			if(!exiting){
				if(savedScreen != null) 
					Display.getDisplay(this).setCurrent(savedScreen);	
				try {
					super.startApp();
				} catch (Exception e) {	}
			}
		}
		else{
			// While the start prompt shows, exiting stays true, so a startApp call before
			// restart() does nothing.
			exiting=true;
			started=true;
			// Kept so later resumes can show the screen that was current before the prompt.
			savedScreen=Display.getDisplay(this).getCurrent();
			Launcher l=new Launcher(this);
			l.setAppId("YOUR_APP_ID");
			l.setWrapper(this);
			l.showStartPrompt();
		}
	}
	
	/**
	 * Clears the exiting flag and starts the game screen.
	 */
	public final void restart(){
		exiting=false;
		try{startApp();
		}catch(Exception e){
			// startApp catches its own exceptions, so this only rethrows what escapes it, keeping
			// just the message.
			throw new Error(e.getMessage());
		}
	}

}
