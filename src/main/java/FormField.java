import javax.microedition.lcdui.TextField;

/**
 * An input field of a page; FormSubmitAction sends its name and value.
 */
public final class FormField extends TextField {
	private final String name;

	public FormField(String name, String label, String value) {
		super(label, value, 256, TextField.ANY);
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return getString();
	}
}
