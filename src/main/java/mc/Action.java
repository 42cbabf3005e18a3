/*
 * Factory registered by type that builds runnable actions for trees.
 */
package mc;

import mc.xml.Attributes;

public interface Action {
	public void dispose();
	public String type();
	public Runnable createAction(Tree t, Attributes attr);
}
