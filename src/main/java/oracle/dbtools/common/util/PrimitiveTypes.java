package oracle.dbtools.common.util;

/**
 * Helpers for boxed primitive values.
 */
public final class PrimitiveTypes {
	private PrimitiveTypes() {
	}

	/**
	 * @return the decimal digits of the number without grouping, as in "40896", or null for null
	 */
	public static String string(final Integer value) {
		return value == null ? null : value.toString();
	}
}
