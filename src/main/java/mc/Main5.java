/*
 * Adds nothing to Main0; its name suffix makes Main0.start load property url5.
 */
package mc;

public final class Main5 extends Main0 {
}
