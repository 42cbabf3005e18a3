/*
 * Adds nothing to Main0; its name suffix makes Main0.start load property url2.
 */
package mc;

public final class Main2 extends Main0 {
}
