/**
 * Follows one request of the Launcher: attachCommand when it starts, hide when the answer is
 * shown, onError when it fails.
 */
interface CommandCallback {
	void attachCommand();

	void onError(Exception e);

	void hide();
}
