/*
 * Starts the EPOC main and reads the soft key labels from the frame that holds the
 * EikCommandButtonGroup, checking they show the commands of the shown page and stay so while
 * another page is only built.
 */
package mc;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Frame;

import org.junit.Test;

import com.symbian.epoc.awt.EikCommandButtonGroup;

import form.Pages;

public class EpocTest {

	/** The labels of the four soft keys. */
	private static String softKeys() {
		// The soft key frame is found as the one whose only child is the button group.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].getComponentCount() == 1 && frames[i].getComponent(0) instanceof EikCommandButtonGroup) {
				EikCommandButtonGroup keys = (EikCommandButtonGroup) frames[i].getComponent(0);
				String labels = "";
				for (int k = 0; k < 4; k++)
					labels += "|" + ((Button) keys.getComponent(k)).getLabel();
				return labels;
			}
		return null;
	}

	@Test
	public void softKeysShowTheCommandsOfTheShownPageWhileAnotherIsBuilt() throws Exception {
		MainEpoc.main(new String[0]);
		Pages.waitFor("start page shown", () -> StartTest.showing(Main0.getProperty("url0")));
		assertEquals("|Open|||Exit", softKeys());

		// Building a tree without showing it must leave the soft keys unchanged.
		Api.sourceGetTree(Main0.infoXmlName);
		assertEquals("|Open|||Exit", softKeys());
	}
}
