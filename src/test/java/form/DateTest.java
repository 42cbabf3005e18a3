/*
 * Checks that date and time fields of one page give their values back unchanged, show the hour of
 * day, and read an empty day as the first.
 */
package form;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import mc.Tree;

import org.junit.BeforeClass;
import org.junit.Test;

public class DateTest {
	private static Tree page;

	@BeforeClass
	public static void open() throws Exception {
		// A UTC default zone makes the hour shown the same on any machine running the test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		page = Pages.open("/dates.xml");
	}

	private static DateTimeEditor editor(String name) {
		return (DateTimeEditor) ((Item) Form.getVariable(page, name)).getInputComponent();
	}

	@Test
	public void afternoonValuesComeBackUnchangedWithTheHourOfDay() {
		assertEquals("1718287200000", Pages.value(page, "at"));
		assertEquals("14", editor("at").hEdit.getText());
		// 50,400,000 ms is 14 × 3,600,000, so in UTC the time field's hour edit shows 14.
		assertEquals("50400000", Pages.value(page, "t"));
		assertEquals("14", editor("t").hEdit.getText());
	}

	@Test
	public void emptyDayReadsAsTheFirst() {
		editor("d").setValue("0", "0", "", "1", "1970");
		assertEquals("0", Pages.value(page, "d"));
	}
}
