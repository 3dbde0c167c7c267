package oracle.dbtools.common.errors;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTransientConnectionException;

import oracle.ucp.UniversalConnectionPoolException;

/**
 * Why a database service cannot be reached, classified from the errors of its driver and pool.
 */
public enum ServiceUnavailableError {
	/**
	 * The user name or password was refused (ORA-01017, SQLState class 28).
	 */
	INVALID_CREDENTIALS(true, false),
	/**
	 * The account is locked (ORA-28000).
	 */
	ACCOUNT_LOCKED(true, false),
	/**
	 * The network or listener failed (TNS errors 12xxx, 17002 IO error, SQLState class 08).
	 */
	NETWORK(false, true),
	/**
	 * The pool is not running.
	 */
	INVALID_LIFE_CYCLE_STATE(false, false),
	/**
	 * Any other failure.
	 */
	UNAVAILABLE(false, false);

	private final boolean staleMetadata;
	private final boolean net;

	ServiceUnavailableError(boolean staleMetadata, boolean net) {
		this.staleMetadata = staleMetadata;
		this.net = net;
	}

	/**
	 * @return the error of the first exception in the chain that tells one.
	 */
	public static ServiceUnavailableError from(Throwable t) {
		for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			if (cause instanceof UniversalConnectionPoolException
					&& ((UniversalConnectionPoolException) cause)
							.getErrorCode() == UniversalConnectionPoolException.INVALID_LIFE_CYCLE_STATE) {
				return INVALID_LIFE_CYCLE_STATE;
			}
			if (cause instanceof SQLException) {
				ServiceUnavailableError error = of((SQLException) cause);
				if (error != UNAVAILABLE) {
					return error;
				}
			}
		}
		return UNAVAILABLE;
	}

	/**
	 * The standard SQLState classes come first, then the Oracle error codes.
	 */
	private static ServiceUnavailableError of(SQLException e) {
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		int code = SQLExceptions.getErrorCode(e);
		if (state.startsWith("28") || code == 1017) {
			return INVALID_CREDENTIALS;
		}
		if (state.startsWith("08") || e instanceof SQLNonTransientConnectionException
				|| e instanceof SQLTransientConnectionException || code == 17002
				|| (code >= 12000 && code < 13000)) {
			return NETWORK;
		}
		return code == 28000 ? ACCOUNT_LOCKED : UNAVAILABLE;
	}

	/**
	 * @return whether a newer configuration of the service may cure the error.
	 */
	public boolean mayHaveStaleMetadata() {
		return staleMetadata;
	}

	public boolean isInvalidCredentials() {
		return this == INVALID_CREDENTIALS;
	}

	public boolean isInvalidLifeCycleState() {
		return this == INVALID_LIFE_CYCLE_STATE;
	}

	public boolean isNetException() {
		return net;
	}
}
