import javax.microedition.lcdui.Command;

final class HintedCommand extends Command {
	/**
	 * Always null, because the tipText argument is never stored.
	 */
	private final String tip = null;
    private final String text;
    private final String hint;
    
    public HintedCommand(final String tipText,int type, int priority,String textValue,String hintValue,String label) {
    	super(label,type,priority); text = textValue; hint = hintValue;
    }
    /**
     * label comes second here but last in the full constructor; hint is left null.
     */
    public HintedCommand(final String textValue,String label,int type, int priority) {
    	this(null, type,priority,textValue,null,label);
    }

    public String getTip() {
        return tip;
    }

    public String getHint() {
        return hint;
    }
    
    public String getText() {
        return text;
    }    
}
