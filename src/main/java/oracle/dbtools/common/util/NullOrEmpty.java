package oracle.dbtools.common.util;

/**
 * Tests for values that hold nothing.
 */
public final class NullOrEmpty {
	private NullOrEmpty() {
	}

	public static boolean nullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
