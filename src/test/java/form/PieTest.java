/*
 * Checks the wrap and form actions, which write page values into the output buffer as data under a
 * form, and the pie actions that copy, join, measure, relabel and load fields.
 */
package form;

import static org.junit.Assert.assertEquals;

import mc.Tree;

import org.junit.Test;

public class PieTest {

	@Test
	public void wrapAndWrapOneEscapeValuesIntoTheOutputUnderTheForm() throws Exception {
		Tree t = Pages.open("/piedata.xml");
		StringBuffer output = (StringBuffer) t.getProperty("output");
		t.runAction("wrap");
		// The < and & in a value are escaped, and an empty value gives an empty element.
		assertEquals("<data form=\"/pie.xml\"><v n=\"a\">x&lt;y&amp;z</v><v n=\"b\">12345</v>"
			+ "<v n=\"c\"></v></data>", output.toString());
		// Cleared so the form action's output can be compared on its own.
		output.setLength(0);
		t.runAction("form");
		assertEquals("<data form=\"/other.xml\"><v n=\"a\">x&lt;y&amp;z</v></data>", output.toString());
		// The form action writes under /other.xml but leaves the page's form property as it was.
		assertEquals("/pie.xml", t.getProperty("form"));
	}

	@Test
	public void pieCopiesJoinsMeasuresLabelsAndLoadsFields() throws Exception {
		Tree t = Pages.open("/piedata.xml");
		t.runAction("copy");
		assertEquals("12345", Pages.value(t, "c"));
		t.runAction("cat");
		assertEquals("x<y&z12345", Pages.value(t, "c"));
		t.runAction("len");
		assertEquals("5", Pages.value(t, "c"));
		t.runAction("this");
		assertEquals("/piedata.xml", Pages.value(t, "c"));
		t.runAction("label");
		assertEquals("New", ((Item) Form.getVariable(t, "a")).getLabel());
		// b is set to 0 first, so 12345 after load shows the value was read back from the data
		// page.
		Pages.set(t, "b", "0");
		t.runAction("load");
		assertEquals("12345", Pages.value(t, "b"));
		assertEquals("/piedata.xml", t.getProperty("data"));
	}
}
