/*
 * Checks list data: a data page names its form and fills plain and list variables, and list
 * actions add, visit, wrap, join and delete entries.
 */
package form;

import static org.junit.Assert.assertEquals;

import java.awt.Choice;

import mc.Tree;

import org.junit.Test;

public class ListTest {

	private static ChoicePiece list(Tree t, String name) {
		return (ChoicePiece) Form.getVariable(t, name);
	}

	@Test
	public void dataPageLoadsItsFormAndFillsVariablesAndList() throws Exception {
		Tree t = Pages.open("/data.xml");
		assertEquals("/list.xml", t.getProperty("form"));
		assertEquals("x", Pages.value(t, "t"));
		assertEquals(1, list(t, "lst").size());
		assertEquals("D", list(t, "lst").getStringText(0));
		assertEquals("4", list(t, "lst").getStringValue(0));
		t.runAction("next");
		// After add the count in the output goes from 5 to 6, matching count="6" in the wrapped
		// data.
		assertEquals("/pli.lst.5", Pages.value(t, "out"));
	}

	@Test
	public void lstAddsWrapsVisitsAndDeletesItems() throws Exception {
		Tree t = Pages.open("/data.xml");
		t.runAction("add");
		t.runAction("next");
		assertEquals("/pli.lst.6", Pages.value(t, "out"));
		t.runAction("wrap");
		// The quote in an entry's text is written as &quot; in the wrapped data.
		assertEquals("<data form=\"/list.xml\"><l n=\"lst\" pre=\"p\" count=\"6\">"
			+ "<v te=\"D\" va=\"4\"/><v te=\"C&quot;\" va=\"3\"/></l></data>",
			t.getProperty("output").toString());
		t.runAction("moda");
		assertEquals("C\"D", Pages.value(t, "acc"));
		t.runAction("del");
		assertEquals(1, list(t, "lst").size());
		// One entry is left and its value is 3, so del took the entry with value 4.
		assertEquals("3", list(t, "lst").getStringValue(0));
	}

	@Test
	public void delRemovesTheShownEntryAtItsPositionAmongEqualLabels() throws Exception {
		Tree t = Pages.open("/list.xml");
		// Selecting value 2 after deldup must show label X, which holds only if deldup removed the
		// right one of the entries with equal labels.
		t.runAction("deldup");
		Pages.set(t, "dup", "2");
		assertEquals("X", ((Choice) list(t, "dup").getInputComponent()).getSelectedItem());
	}
}
