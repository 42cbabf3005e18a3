/*
 * Runs named actions of loaded pages and checks what they write: an arithmetic action, conditional
 * cases that each start from an empty output field, and a conditional with an empty numeric
 * operand.
 */
package form;

import static org.junit.Assert.assertEquals;

import mc.Tree;

import org.junit.Test;

public class ActionTest {

	@Test
	public void matComputesAnExpressionOverTwoFieldsWithP3Digits() throws Exception {
		Tree t = Pages.open("/calc.xml");
		t.runAction("mul");
		assertEquals("3.00", Pages.value(t, "r"));
	}

	@Test
	public void ifTakesTheRightBranch() throws Exception {
		Tree t = Pages.open("/if.xml");
		// Pairs of action name and expected output; the name is also the assertion message, so a
		// failing case names itself.
		String[] cases = { "eq", "yes", "len", "no", "range", "yes", "num", "yes", "str", "no" };
		for (int i = 0; i < cases.length; i += 2) {
			// Cleared before each case, so a branch that writes nothing leaves "" and not the
			// previous case's answer.
			Pages.set(t, "out", "");
			t.runAction(cases[i]);
			assertEquals(cases[i], cases[i + 1], Pages.value(t, "out"));
		}
	}

	@Test
	public void ifWithAnEmptyNumericOperandRunsNeitherBranchAndRaisesNoError() throws Exception {
		Tree t = Pages.open("/if.xml");
		Pages.set(t, "out", "");
		t.runAction("empty");
		assertEquals("", Pages.value(t, "out"));
	}
}
