/*
 * A Command that also carries a url and a hint string, read through getters; the shorter
 * constructor passes label, type and priority on and leaves the hint null.
 */
import javax.microedition.lcdui.Command;

final class HintedCommand extends Command {
	private final String tip = null;
    private final String url;
    private final String hint;
    
    public HintedCommand(final String tipText,int type, int priority,String urlValue,String hintValue,String label) {
    	super(label,type,priority); url = urlValue; hint = hintValue;
    }
    public HintedCommand(final String urlValue,String label,int type, int priority) {
    	this(null, type,priority,urlValue,null,label);
    }

    public String getTip() {
        return tip;
    }

    public String getHint() {
        return hint;
    }
    
    public String getUrl() {
        return url;
    }    
}
