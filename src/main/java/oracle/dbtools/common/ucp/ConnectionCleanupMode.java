package oracle.dbtools.common.ucp;

/**
 * What is done with a connection when it is given back to its pool.
 */
public enum ConnectionCleanupMode {
	/**
	 * The connection is kept for reuse.
	 */
	RECYCLE
}
