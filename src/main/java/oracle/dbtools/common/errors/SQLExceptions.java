package oracle.dbtools.common.errors;

import java.sql.SQLException;

/**
 * Helpers to inspect chains of {@link SQLException}.
 */
public final class SQLExceptions {
	private SQLExceptions() {
	}

	/**
	 * @return the innermost {@link SQLException} in the cause chain of the throwable, or the
	 *         throwable itself when its chain holds none.
	 */
	public static Throwable getSQLExceptionRootCause(Throwable t) {
		Throwable root = t;
		for (Throwable cause = t; cause != null && cause.getCause() != cause; cause = cause.getCause()) {
			if (cause instanceof SQLException) {
				root = cause;
			}
		}
		return root;
	}

	/**
	 * @return the vendor error code of the exception, or 0 when there is none.
	 */
	public static int getErrorCode(SQLException e) {
		return e == null ? 0 : e.getErrorCode();
	}
}
