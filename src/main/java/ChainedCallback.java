/**
 * With a null callback this only toggles the wait screen, and errors go to handleError.
 */
final class ChainedCallback implements CommandCallback {
	private final Launcher screen;// the screen presenting this command.
	private final CommandCallback callback;// the wrapped callback, may be null.
	 
	/**
	* Creates a ChainedCallback placed on top of an existing callback.
	* 
	* @param screen The screen presenting this command.
	* @param callback The wrapped callback.
	*/
	public ChainedCallback(Launcher screen, CommandCallback callback) {
		this.callback = callback;
		this.screen = screen;
	}
	 
	/**
	* Shows the wait screen and forwards to the original chained callback.
	*/
	public void attachCommand() {
		screen.showWait();
		
		if (callback != null) {
            	callback.attachCommand();
        	}		
 	}
	 
	/**
	* Forwards the error to the chained callback, or lets the screen handle it.
	*/
	public void onError(Exception e) {
		// Errors show the wait screen too; in this class only hide takes it down.
		screen.showWait();
		if (callback != null) {
            callback.onError(e);
        }
		else
			screen.handleError(e);
	}
	 
	/**
	* Hides the wait screen and forwards to the original chained callback.
	*/
	public void hide() {
		screen.hideWait();
	    if (callback != null) {
	    	callback.hide();
	    }
	}
}
