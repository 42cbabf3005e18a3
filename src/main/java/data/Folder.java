/*
 * Keeps a persistent map from url strings to byte contents in directory "mc_<name>". Entry number
 * i stores its data in i.xml and its url in i.txt, and 0.ind holds two counts. Numbers stay dense
 * from 0 to available-1. In memory, entries maps each url to its number and indices lists urls by
 * number. Both fill lazily through cacheUntil, which reads .txt files in number order, so every
 * lookup first loads entries up to the one it needs.
 */
package data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import mc.ByteRange;
import mc.Debug;
import mc.MidcException;

class Folder {
  public Folder(String folder) {
    try {
      // The path is relative, so it resolves against the process's working directory.
      dir = new File("mc_" + folder);
      if(!dir.exists()) {
        if(!dir.mkdir()) throw new IOException("Could not create " + folder);
        // A fresh directory gets a zeroed 0.ind right away, because readCount below requires that
        // file to exist.
        initCount();
      }
      readCount();
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  private static void verify(boolean b) throws IOException {
    if(!b) throw new IOException("IO error");
  }
  private void readCount() throws IOException {
    File index = new File(dir, "0.ind");
    DataInputStream din = new DataInputStream(new FileInputStream(index));
    try {
      allocated = din.readInt();
      available = din.readInt();
      debug("init with " + allocated + ", " + available);
    } finally {
      din.close();
    }
  }
  private void initCount() throws IOException {
    allocated = 0;
    available = 0;
    writeCount();
  }
  private void writeCount() throws IOException {
    File index = new File(dir, "0.ind");
    DataOutputStream dout = new DataOutputStream(new FileOutputStream(index));
    try {
      dout.writeInt(allocated);
      dout.writeInt(available);
    } finally {
      dout.close();
    }
  }
  ///////////////////////////////////////////////////////////////////////////////
  public void clear() {
    try {
      // Only numbers below available are removed; the counts are then reset to zero and written
      // back.
      for(int i = 0; i < available; ++i) {
        new File(dir, i + ".xml").delete();
        new File(dir, i + ".txt").delete();
      }
      new File(dir, "0.ind").delete();
      entries.clear();
      indices.removeAllElements();
      initCount();
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  public void delete(String url) {
    // load all entries, so that the last one can be moved into the gap
    cacheUntil(null);
    if(!contains(url)) return;
    try {
      Integer index = (Integer)entries.get(url);
      verify(new File(dir, index.toString() + ".txt").delete());
      verify(new File(dir, index.toString() + ".xml").delete());
      // Deletion fills the gap with the highest-numbered entry, keeping numbers dense. Example:
      // with 0:a, 1:b, 2:c, deleting a renames 2.* to 0.*, which leaves indices [c, b] and c
      // mapped to 0.
      int last = indices.size() - 1;
      if(last != index.intValue()) {
        verify(new File(dir, last + ".txt").renameTo(new File(dir, index.toString() + ".txt")));
        verify(new File(dir, last + ".xml").renameTo(new File(dir, index.toString() + ".xml")));
      }
      // When the deleted entry is the last one, this writes it onto itself and re-puts url, and
      // the remove below then drops it.
      if(indices.size() > 1) {
        indices.setElementAt(indices.elementAt(indices.size() - 1), 
                             index.intValue());
        entries.put(indices.elementAt(index.intValue()), index);
      }
      indices.setSize(indices.size() - 1);
      entries.remove(url);
      --available;
      writeCount();
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  public void deleteBegins(String beginning) {
    cacheUntil(null);
    int n = indices.size();
    // Walking from the highest number down means each deletion moves an already examined entry
    // into the gap, so every url is checked once and the index never passes the shrinking size.
    for(int i = 0; i < n; ++i) {
      String url = (String)indices.elementAt(n - i - 1);
      if(url.startsWith(beginning)) {
        delete(url);
      }
    }
  }
  public boolean contains(String url) {
    // A miss loads every entry, so a false result is final.
    cacheUntil(url);
    return entries.containsKey(url);
  }
  public ByteRange getBytes(String url) {
    cacheUntil(url);
    // Requires the url to be present; otherwise index is null and the call fails, which is why
    // callers check contains first.
    Integer index = (Integer)entries.get(url);
    try {
      File file = new File(dir, index.toString() + ".xml");
      InputStream in = new FileInputStream(file);
      try {
        return new ByteRange(in);
      } finally {
        in.close();
      }
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  public void putBytes(String url, ByteRange data) {
    cacheUntil(url);
    Integer index;
    // cacheUntil has already run, so this contains call reads no further files.
    boolean added = !contains(url);
    if(added) {
      index = new Integer(available);
      entries.put(url, index);
      indices.addElement(url);
      ++available;
      // allocated records the highest count ever reached, while available is the current number of
      // entries.
      if(available > allocated) allocated = available;
    } else {
      index = (Integer)entries.get(url);
    }
    try {
      // The counts are written before the files, so a failed write below must roll the count back
      // for a new url.
      writeCount();
      File dataFile  = new File(dir, index.toString() + ".xml");
      File urlFile   = new File(dir, index.toString() + ".txt");
      OutputStream     dataOut = null;
      DataOutputStream urlOut  = null;
      try {
        dataOut = new FileOutputStream(dataFile);
        urlOut  = new DataOutputStream(new FileOutputStream(urlFile));
        dataOut.write(data.bytes, data.off, data.len);
        urlOut.writeUTF(url);
        dataOut.close();
        urlOut.close();
      } catch(IOException e) {
        if(dataOut != null) try { dataOut.close(); } catch(IOException e1) {}
        if(urlOut != null) try { urlOut.close(); } catch(IOException e1) {}
        dataFile.delete();
        urlFile.delete();
        // A url added here goes again with its files, so the numbers stay dense.
        if(added) {
          entries.remove(url);
          indices.removeElement(url);
          --available;
          writeCount();
        }
        throw new MidcException(MidcException.ERROR_IO, e);
      }
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  public void save() {
  }
  /**
   * Stops at the target url or once all available entries are loaded; a null url always loads
   * everything.
   */
  private void cacheUntil(String url) {
    try {
    // access all elements until url
    l: for(;;) {
      int cached = indices.size();
      if(cached >= available) break l;
      File file = new File(dir, cached + ".txt");
      DataInputStream in = new DataInputStream(new FileInputStream(file));
      try {
        String storedUrl = in.readUTF();
        entries.put(storedUrl, new Integer(cached));
        indices.addElement(storedUrl);
        // Each url read adds exactly one element to both tables, so a size mismatch means the same
        // url was read twice.
        if(indices.size() != entries.size()) {
          throw new MidcException(MidcException.BUG_ASSERT,
                                  "" + indices.size() + " != " + 
                                    entries.size());
        }
        if(url != null && storedUrl.equals(url)) break l;
      } finally {
        in.close();
      }
    }
    } catch(IOException e) {
      throw new MidcException(MidcException.ERROR_IO, e);
    }
  }
  ///////////////////////////////////////////////////////////////////////////////
  Hashtable entries     = new Hashtable();
  Vector    indices     = new Vector();
  private int       allocated;
  private int       available;
  private File      dir;
  private final static boolean debug  = false;
  private static void debug(String s)    { if(debug) Debug.debug("Folder: " + s); }
  private static void debug(Exception s) { if(debug) Debug.debug(s); }
}
