/*
 * Checks the cac actions against CacSource: stored pages are read back by the sources and by a
 * fresh CacSource, deleting and clearing remove them, and a store that cannot write its file
 * leaves nothing behind once the store is opened again.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import data.CacSource;
import mc.Api;
import mc.MidcException;
import mc.Source;
import mc.Tree;

import org.junit.Test;

public class CacTest {

	@Test
	public void cacStoresPagesThatTheSourcesReadBackAndThatOutliveTheSource() throws Exception {
		Tree t = Pages.open("/cac.xml");
		Source cac = new CacSource();
		t.runAction("clear");
		t.runAction("wrap");
		t.runAction("store");
		assertEquals("stored", Pages.value(Api.sourceGetTree("/c/one.xml"), "a"));

		t.runAction("copy");
		t.runAction("del");
		assertNull(cac.getBytes("/c/one.xml"));
		cac.dispose();
		// A new instance after dispose still finds the copy, so the entry lives beyond the first
		// source object.
		cac = new CacSource();
		assertNotNull(cac.getBytes("/c/two.xml"));

		t.runAction("delBeg");
		assertNull(cac.getBytes("/c/two.xml"));
		t.runAction("wrap");
		t.runAction("store");
		t.runAction("clear");
		assertNull(cac.getBytes("/c/one.xml"));
	}

	@Test
	public void aStoreThatCannotWriteItsFileLeavesTheStoreAsItWas() throws Exception {
		Tree t = Pages.open("/cac.xml");
		t.runAction("clear");
		// A folder at the path the store writes makes that write fail, so the store action must
		// throw.
		File taken = new File("mc_pers/0.xml");
		taken.mkdir();
		try {
			t.runAction("store");
			fail("stored over a folder");
		} catch (MidcException e) {
		} finally {
			// Removed in finally so the later store in this test can write the file.
			taken.delete();
		}
		// Opened again from disk, as after a restart, the store holds nothing and takes the page.
		new CacSource().dispose();
		Source cac = new CacSource();
		assertNull(cac.getBytes("/c/one.xml"));
		t.runAction("wrap");
		t.runAction("store");
		assertNotNull(cac.getBytes("/c/one.xml"));
	}
}
