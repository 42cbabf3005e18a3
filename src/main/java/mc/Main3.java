/*
 * Adds nothing to Main0; its name suffix makes Main0.start load property url3.
 */
package mc;

public final class Main3 extends Main0 {
}
