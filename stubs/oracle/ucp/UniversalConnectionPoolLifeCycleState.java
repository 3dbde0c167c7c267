// Stand-in for Oracle's Universal Connection Pool (oracle.ucp), which is not available here:
// only the members this project calls, written for it.
package oracle.ucp;

/**
 * The life cycle states of a {@link UniversalConnectionPool}.
 */
public enum UniversalConnectionPoolLifeCycleState {
	LIFE_CYCLE_RUNNING, LIFE_CYCLE_STOPPED
}
