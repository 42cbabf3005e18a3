/*
 * Immutable slice of a byte array given by bytes, off and len; the array may be longer than the
 * slice, so readers must use off and len.
 */
package mc;

import java.io.IOException;
import java.io.InputStream;

public final class ByteRange {
    public final byte[] bytes;
    public final int off;
    public final int len;
    public ByteRange () {
	this.bytes = null;
	this.off = 0;
	this.len  = 0;
    }
    public ByteRange (final byte[] bytes) {
	if (bytes != null)
        {
	    this.bytes = bytes;
	    this.off = 0;
	    this.len = bytes.length;
        }
	else
	{
	    this.bytes = null;
	    this.off = 0;
	    this.len = 0;
	}
    }
    public ByteRange (final byte[] bytes, final int off, final int len) {
	this.bytes = bytes;
	this.off = off;
	this.len = len;
    }
    /**
     * Encodes with the platform default charset.
     */
    public ByteRange (final String s) {
        this (s.getBytes ());
    }
    public ByteRange (final InputStream is, final int length)
        throws IOException
    {
        // One spare byte lets a stream of exactly length bytes fit without growing, and the buffer
        // doubles whenever it fills. With length 1023, a 1024-byte stream fills it, it grows to
        // 2048, the next read returns -1 and len ends at 1024.
        byte[] b = new byte[length + 1];
        int readB = 0;
        int reallyRead;
        while (b.length != readB &&
               ((reallyRead = is.read (b, readB, b.length - readB)) > 0))
        {
            readB += reallyRead;
            if (readB == b.length) // Extend the byte array if necessary
            {
                byte[] newB = new byte[2 * b.length];
                System.arraycopy (b, 0, newB, 0, readB);
                b = newB;
            }
        }
        this.bytes = b;
        this.off = 0;
        this.len = readB;
    }
    public ByteRange (final InputStream is)
        throws IOException
    {
        this (is, 1023);
    }
}
