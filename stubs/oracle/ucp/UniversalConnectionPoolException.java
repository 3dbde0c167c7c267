// Stand-in for Oracle's Universal Connection Pool (oracle.ucp), which is not available here:
// only the members this project calls, written for it.
package oracle.ucp;

/**
 * A failure of a {@link UniversalConnectionPool}; a driver's failure to connect is its cause.
 */
public class UniversalConnectionPoolException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * The error code of a request the pool refuses because it is not running.
	 */
	public static final int INVALID_LIFE_CYCLE_STATE = 45001;
	/**
	 * The error code of a request for which no connection could be had.
	 */
	public static final int CONNECTION_UNAVAILABLE = 45002;

	private final int errorCode;

	public UniversalConnectionPoolException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
