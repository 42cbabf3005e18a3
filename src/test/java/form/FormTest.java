package form;

import static org.junit.Assert.assertEquals;

import mc.Api;
import mc.Tree;
import mc.ViewContainer;

import org.junit.Test;

public class FormTest {

	@Test
	public void everyKindOfFieldGivesBackWhatItsTagSet() throws Exception {
		Tree t = Pages.open("/fields.xml");
		String[] expected = {
			"tf", "any", "tfe", "a@b.c", "tfn", "12", "tfp", "secret", "tfs", "34",
			"tft", "+358", "tfu", "http://h/", "st", "fixed", "stb", "body", "va", "hidden",
			"cg", "1", "df", "1718287200000", "ga", "5", "gan", "7", "im", "/midc.mark.png", "tick", "News",
		};
		for (int i = 0; i < expected.length; i += 2)
			assertEquals(expected[i], expected[i + 1], Pages.value(t, expected[i]));
		assertEquals("4", ((ChoicePiece) Form.getVariable(t, "cgm")).getStringValue(1));
		assertEquals("5", ((ChoicePiece) Form.getVariable(t, "list")).getStringValue(0));
		assertEquals("Go", ((ViewContainer) Api.getShownView()).getMenuBar().getMenu(0).getItem(0).getLabel());
	}
}
