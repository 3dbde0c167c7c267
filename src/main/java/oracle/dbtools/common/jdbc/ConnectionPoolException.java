package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * A pool that cannot serve connections, with the reason why.
 */
public class ConnectionPoolException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ServiceUnavailableError error;

	public ConnectionPoolException(ServiceUnavailableError error, String message,
			Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	public ServiceUnavailableError error() {
		return error;
	}
}
