/*
 * Parse target: create gives a fresh instance, addElement returns the child, and the other methods
 * receive events.
 */
package mc;

import mc.xml.Attributes;

public interface Element {
	public String type();
	public Element create();
	public void start(Tree t, String name, Attributes attr);
	public Element addElement(Tree t, String name, Attributes attr);
	public void addChars(Tree t, String chars);
	public void end(Tree t, String name);
}
