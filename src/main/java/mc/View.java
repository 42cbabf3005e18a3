/*
 * Screen belonging to a Tree, shown and later disposed along with it.
 */
package mc;

public interface View {
    public void show ();
    public void dispose ();
}
