/*
 * Callback that receives a command identified by a string.
 */
package mc;

public interface CommandListener {
    public void commandAction (String s);
}
