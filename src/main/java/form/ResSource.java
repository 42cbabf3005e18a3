/*
 * Supplies the bytes for a path by reading it as a class-path resource relative to this class, and
 * returns null when no such resource exists.
 */
package form;

import java.io.IOException;
import java.io.InputStream;

import mc.Api;
import mc.ByteRange;
import mc.Debug;
import mc.Source;

/**
 * Loads resources from the class path.
 */

public final class ResSource implements Source {
  
  public void dispose() {}
  
  /**
   * Reports that content from this source is not to be cached.
   */
  public boolean shouldCache() {
    return false;
  }
  
  public ByteRange getBytes(String path) throws IOException {

    final InputStream in = getClass().getResourceAsStream(path);

    if (in == null) return null;
    try {
      // The stream is closed in finally, whether or not building the ByteRange succeeds.
      return new ByteRange(in);
    } finally {
      Api.close(in);
    }
  }

  private static void debug(final String s) {
    if (debug) Debug.debug(s);
  }
  
  private static void debug(final Exception e) {
    Debug.debug(e);
  }
  
  private static final boolean debug = false;
  
}
