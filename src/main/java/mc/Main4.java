/*
 * Adds nothing to Main0; its name suffix makes Main0.start load property url4.
 */
package mc;

public final class Main4 extends Main0 {
}
