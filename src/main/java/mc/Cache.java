/*
 * Stores fetched bytes; putData returning true ends Api's cache search.
 */
package mc;

public interface Cache {
	public void dispose();
	public boolean contains(String url);
	public boolean putData(String url, ByteRange data);
}
