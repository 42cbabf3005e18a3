/*
 * Serves reads from a Folder in directory "mc_temp" held in a static field that TmpCache shares.
 * The folder is cleared when first opened and again on dispose, so its entries last only between
 * those two calls.
 */
package data;

import java.io.IOException;

import mc.ByteRange;
import mc.Debug;
import mc.Source;

public final class TmpSource implements Source {
  static Folder folder;
  public TmpSource() {
    if(folder == null) {
      folder = new Folder("temp");
      // Clearing on open drops whatever an earlier run left on disk.
      folder.clear();
    }
  }
  public void dispose() {
    if(folder != null) {
      folder.clear();
      folder = null;
    }
  }
  public boolean shouldCache() { return false; }
  public ByteRange getBytes(String file) throws IOException {
    if(folder.contains(file)) return folder.getBytes(file);
    else return null;
  }
  private static final boolean debug = false;
  private static void debug(String s) {
    if(debug) Debug.debug("TmpSource: " + s);
  }
 private static void debug(Exception s) {
    Debug.debug(s);
  }
}
