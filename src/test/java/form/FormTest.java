/*
 * Opens one page with every kind of field and checks values, choice lists, the menu, image drawing
 * and layout, and the title shown while an action runs. The page is opened once and shared, so a
 * test that changes a field, such as the image source, changes it for the tests after it.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import mc.Api;
import mc.Tree;
import mc.ViewContainer;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest {
	private static Tree page;

	@BeforeClass
	public static void open() throws Exception {
		page = Pages.open("/fields.xml");
	}

	@Test
	public void everyKindOfFieldGivesBackWhatItsTagSet() {
		// Pairs of field name and expected value; the name is also the assertion message.
		String[] expected = {
			"tf", "any", "tfe", "a@b.c", "tfn", "12", "tfp", "secret", "tfs", "34",
			"tft", "+358", "tfu", "http://h/", "st", "fixed", "stb", "body", "va", "hidden",
			"cg", "1", "df", "1718287200000", "ga", "5", "gan", "7", "im", "/midc.mark.png",
			"tick", "News",
		};
		for (int i = 0; i < expected.length; i += 2)
			assertEquals(expected[i], expected[i + 1], Pages.value(page, expected[i]));
		// cg holds an action between its values, and keeps the value after it.
		assertEquals("2", ((ChoicePiece) Form.getVariable(page, "cg")).getStringValue(1));
		assertEquals("4", ((ChoicePiece) Form.getVariable(page, "cgm")).getStringValue(1));
		assertEquals("5", ((ChoicePiece) Form.getVariable(page, "list")).getStringValue(0));
		// The first item of the first menu must carry the label Go.
		assertEquals("Go", ((ViewContainer) Api.getShownView()).getMenuBar().getMenu(0).getItem(0).getLabel());
	}

	@Test
	public void imageCentredOnANewLineIsDrawnInTheMiddle() {
		Component canvas = ((Item) Form.getVariable(page, "im")).getInputComponent();
		canvas.setSize(100, 8);
		// Drawn into an ARGB image so the alpha byte, got by shifting 24 bits, tells painted
		// pixels (255) from untouched ones (0).
		BufferedImage drawn = new BufferedImage(100, 8, BufferedImage.TYPE_INT_ARGB);
		canvas.paint(drawn.getGraphics());
		// Nothing is painted near the left edge while the middle is, so the image sits centred in
		// the 100-pixel width.
		assertEquals(0, drawn.getRGB(2, 4) >>> 24);
		assertEquals(255, drawn.getRGB(50, 4) >>> 24);
	}

	@Test
	public void aNewImageIsLaidOutAtItsOwnSize() {
		Component canvas = ((Item) Form.getVariable(page, "im")).getInputComponent();
		Pages.set(page, "im", "/midc.logo.png");
		// At least 32 pixels high shows the canvas took the new image's size rather than keeping a
		// size set earlier.
		assertTrue("height " + canvas.getHeight(), canvas.getHeight() >= 32);
	}

	@Test
	public void titleSaysPleaseWaitWhileEachActionRunsAndComesBackAfter() throws Exception {
		final Frame frame = (Frame) Api.getShownView();
		final String[] seen = new String[2];
		final int[] runs = { 0 };
		// The action sleeps a second before reading the title, so it records what the frame shows
		// while the action is still running.
		page.addAction("slow", new Runnable() {
			public void run() {
				try { Thread.sleep(1000); } catch (InterruptedException e) {}
				seen[runs[0]++] = frame.getTitle();
			}
		});
		for (int i = 0; i < 2; i++) {
			final int done = i + 1;
			((Editor) page.getView()).commandAction("slow");
			// Waits until this run has finished and the title is back to the page's own "Fields",
			// so the next run starts from it.
			Pages.waitFor("action run", () -> runs[0] == done && "Fields".equals(frame.getTitle()));
			Thread.sleep(300);
			assertTrue(seen[i], seen[i].startsWith("Please wait"));
		}
	}
}
