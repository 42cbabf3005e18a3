package mc;

/**
 * A command shown as a button, soft key or menu item; type picks where (see Form.nameToCommand).
 */
public class Command {
	/**
	 * Both fields are fixed at construction, so a command's label and place never change
	 * afterwards.
	 */
	public final String label;
	public final int type;

	public Command (String label, int type, int priority) {
		this.label = label;
		this.type = type;
	}
}
