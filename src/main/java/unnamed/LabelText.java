/*
 * Wraps one public mutable string field; the final class has no methods.
 */
package unnamed;

public final class LabelText {
	/**
	 * Starts null until a caller assigns it.
	 */
	public String text ;
}
