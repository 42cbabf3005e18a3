package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import data.CacSource;
import mc.Api;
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
		cac = new CacSource();
		assertNotNull(cac.getBytes("/c/two.xml"));

		t.runAction("delBeg");
		assertNull(cac.getBytes("/c/two.xml"));
		t.runAction("wrap");
		t.runAction("store");
		t.runAction("clear");
		assertNull(cac.getBytes("/c/one.xml"));
	}
}
