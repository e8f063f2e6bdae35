import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Collect all the input fields of a form before sending them to the url
 */
public final class FormSubmitAction extends Vector implements ItemCommandListener{
	private final Launcher launcher;
	private final String method;
	private final String action;
	
	/**
	 * @param l The launcher
	 * @param method GET or POST
	 * @param action The url to send the form to
	 */
	public FormSubmitAction(Launcher l, String method, String action){
		launcher=l;
		this.method=method;
		this.action=action;
	}
	
	/**
	 * Sends the collected fields to the action url, by POST or as a query string.
	 */
	public final void commandAction(Command command, Item item){
		StringBuffer s=new StringBuffer();
		Object o;
		// Only FormField elements are sent, in the order they were added; anything else is
		// skipped.
		for(int n=0;n<size();n++){
			o=elementAt(n);
			if(o instanceof FormField){
				FormField ff=(FormField)o;
				Launcher.appendParam(s, ff.getName(), ff.getValue());
			}
		}
		
		// The launcher must be a Form; its content is replaced by a wait message before the
		// request.
		Form f=(Form)launcher;
		f.deleteAll();
		f.append("Please wait.");
		// Case-insensitive; a null or non-post method sends a GET with the fields as a query
		// string, added to one the action url already has.
		if(method!=null && method.toLowerCase().equals("post")){
			launcher.post(action, s.toString());
		}
		else{
			launcher.request(action + (action.indexOf('?') < 0 ? "?" : "&") + s.toString());
		}
	}
}
