package mc;

/**
 * String value holder; showInfo fills type, cause and message through it.
 */
public interface Variable {
	public String getStringValue();
	public void setStringValue(String value);
}
