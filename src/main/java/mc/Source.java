/*
 * Supplies bytes for a url or null; Api asks sources in order.
 */
package mc;

import java.io.IOException;

public interface Source {
	public void dispose();
	public boolean shouldCache();
	public ByteRange getBytes(String url) throws IOException;
}
