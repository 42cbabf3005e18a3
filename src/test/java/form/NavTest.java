/*
 * Walks the mai navigation actions through the history: open pushes, repl replaces, back and pop
 * go down, start returns to the first page, and after each the top page's view must be the one on
 * screen. A second test checks the frame title comes back after an action that shows another page.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mc.Api;
import mc.Tree;
import mc.ViewContainer;

import org.junit.Test;

public class NavTest {

	@Test
	public void maiLeavesTheRightPageOnTopAndShown() throws Exception {
		Tree first = Pages.open("/nav.xml");
		first.runAction("start");
		assertTrue(Pages.shown(first));

		first.runAction("open");
		Tree second = Pages.top();
		assertNotSame(first, second);
		assertTrue(Pages.shown(second));

		second.runAction("repl");
		Tree third = Pages.top();
		assertNotSame(second, third);
		// repl took the second page's place, so the history still holds two.
		assertEquals(2, Api.historySize());
		assertTrue(Pages.shown(third));

		third.runAction("back");
		assertSame(first, Pages.top());
		assertTrue(Pages.shown(first));

		first.runAction("open");
		Pages.top().runAction("open");
		Pages.top().runAction("pop");
		// Back left one page; two opens make three and pop brings it to two.
		assertEquals(2, Api.historySize());
		Pages.top().runAction("start");
		assertSame(first, Pages.top());
		// start returns to the first page and drops the ones above it, leaving one.
		assertEquals(1, Api.historySize());
		assertTrue(Pages.shown(first));
	}

	@Test
	public void aPageGetsItsTitleBackAfterAnActionThatShowsAnother() throws Exception {
		Tree first = Pages.open("/nav.xml");
		ViewContainer frame = (ViewContainer) Api.getShownView();
		((Editor) first.getView()).commandAction("open");
		Pages.waitFor("the next page is shown", () -> Pages.top() != first && Pages.shown(Pages.top()));
		Pages.waitFor("the action ends with the title back", () -> "Nav".equals(frame.getTitle()));

		Pages.top().runAction("back");
		assertTrue(Pages.shown(first));
		assertEquals("Nav", frame.getTitle());
	}
}
