/*
 * Lets a cache store entries in the temporary folder owned by TmpSource, which must already exist.
 * A write failure is reported as false instead of an exception.
 */
package data;

import mc.ByteRange;
import mc.Cache;
import mc.Debug;

public final class TmpCache implements Cache {
  public TmpCache() {}
  public void dispose() {}
  public boolean contains(String url) {
    return TmpSource.folder.contains(url);
  }
  public boolean putData(String url, ByteRange data) {
    try {
      TmpSource.folder.putBytes(url, data);
      return true;
    } catch(RuntimeException e) {
      return false;
    }
  }
  private static final boolean debug  = false;
  private static void debug(String s)    { if(debug) Debug.debug("TmpCache: " + s); }
  private static void debug(Exception s) { Debug.debug(s); }
}
