/*
 * Adds nothing to Main0; its name suffix makes Main0.start load property url1.
 */
package mc;

public final class Main1 extends Main0 {
}
