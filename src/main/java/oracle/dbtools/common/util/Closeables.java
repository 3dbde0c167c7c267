package oracle.dbtools.common.util;

/**
 * Closing of resources that may be absent.
 */
public final class Closeables {
	private Closeables() {
	}

	/**
	 * Closes the resource unless it is null.
	 */
	public static void close(AutoCloseable resource) throws Exception {
		if (resource != null) {
			resource.close();
		}
	}
}
