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

	private static Tree top() {
		return Api.historyTop()[0];
	}

	private static void assertShown(Tree t) {
		ViewContainer shown = (ViewContainer) Api.getShownView();
		assertSame(t.getView(), shown.getView());
		assertTrue(shown.isVisible());
	}

	@Test
	public void maiLeavesTheRightPageOnTopAndShown() throws Exception {
		Tree first = Pages.open("/nav.xml");
		first.runAction("start");
		assertShown(first);

		first.runAction("open");
		Tree second = top();
		assertNotSame(first, second);
		assertShown(second);

		second.runAction("repl");
		Tree third = top();
		assertNotSame(second, third);
		assertEquals(2, Api.historySize());
		assertShown(third);

		third.runAction("back");
		assertSame(first, top());
		assertShown(first);

		first.runAction("open");
		top().runAction("open");
		top().runAction("pop");
		assertEquals(2, Api.historySize());
		top().runAction("start");
		assertSame(first, top());
		assertEquals(1, Api.historySize());
		assertShown(first);
	}
}
