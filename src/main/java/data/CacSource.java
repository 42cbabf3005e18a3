/*
 * Serves reads from a persistent Folder kept in directory "mc_pers". That folder is held in a
 * static field that all instances and CacAction share. The first constructor opens it, dispose
 * drops it, and the next constructor opens it again.
 */
package data;

import java.io.IOException;

import mc.ByteRange;
import mc.Debug;
import mc.Source;

public final class CacSource implements Source {
    static Folder folder;
    public CacSource() {
        if(folder == null) folder = new Folder("pers");
    }
    /**
     * After dispose the static field is null, so any further use requires constructing a new
     * CacSource.
     */
    public void    dispose() {
        CacSource.folder.save();
        folder = null;
    }
    public boolean shouldCache() { return false; }
    public ByteRange getBytes(String file) throws IOException {
        // An unknown url yields null instead of an exception.
        if(folder.contains(file)) return folder.getBytes(file);
        else return null;
    }
    private static final boolean debug = false;
    private static void debug(String s) {
        if(debug) Debug.debug("CacSource: " + s);
    }
    private static void debug(Exception s) {
        Debug.debug(s);
    }
}
