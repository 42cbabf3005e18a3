/*
 * Drives a real keyboard and mouse through Robot on a three-field page: Tab moves focus and the
 * highlight to the next field, Down then goes on from the highlight, and a press on a row's label
 * focuses that row's field.
 */
package form;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import mc.Api;
import mc.Tree;

import org.junit.Test;

public class TabTest {

	private static void press(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	private static boolean focused(Tree t, String name) {
		Component input = ((Item) Form.getVariable(t, name)).getInputComponent();
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == input;
	}

	@Test
	public void tabAndAPressOnARowMoveTheHighlightAndTheFocus() throws Exception {
		final Tree t = Pages.open("/three.xml");
		Frame frame = (Frame) Api.getShownView();
		Robot robot = new Robot();
		// A delay after each robot event gives AWT time to handle one key before the next.
		robot.setAutoDelay(50);
		Point p = frame.getLocationOnScreen();
		robot.mouseMove(p.x + frame.getWidth() / 2, p.y + frame.getHeight() / 2);
		Pages.waitFor("first field focused", () -> focused(t, "a"));

		press(robot, KeyEvent.VK_TAB);
		Pages.waitFor("second field focused", () -> focused(t, "b"));
		// Down goes on from the highlighted field: the third only if Tab moved the highlight.
		press(robot, KeyEvent.VK_DOWN);
		// The x lands in the third field only if Down started from the second, where Tab put the
		// highlight.
		press(robot, KeyEvent.VK_X);
		Pages.waitFor("typed into the third field", () -> "x".equals(Pages.value(t, "c")));

		// A press on the second row, at a point of the panel that holds the rows.
		Component label = ((Item) Form.getVariable(t, "b")).getLabelComponent();
		Rectangle r = label.getBounds();
		((Editor) t.getView()).mousePressed(new MouseEvent(label.getParent(), MouseEvent.MOUSE_PRESSED,
			0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false));
		Pages.waitFor("second field focused by the press", () -> focused(t, "b"));
	}
}
