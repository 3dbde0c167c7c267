package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.pools.ConnectionDescriptor;

/**
 * Turns failures of pools into {@link ConnectionPoolException}s.
 */
public final class ConnectionPoolExceptions {
	private ConnectionPoolExceptions() {
	}

	/**
	 * @param descriptor where the pool connects, or null when unknown.
	 * @return the failure of the pool, classified from its cause.
	 */
	public static ConnectionPoolException from(DataSourceIdentifier id,
			ConnectionDescriptor descriptor, Throwable cause) {
		ServiceUnavailableError error = ServiceUnavailableError.from(cause);
		return new ConnectionPoolException(error, "The pool " + id
				+ (descriptor == null ? "" : " (" + descriptor + ")") + " is unavailable, " + error
				+ ": " + cause.getMessage(), cause);
	}
}
