package oracle.dbtools.common.jdbc.datatype;

/**
 * The type of a value that the database generates for an identity column. It is never
 * instantiated: as a parameter type it marks a number the caller does not supply.
 */
public final class GeneratedIdentity {
	private GeneratedIdentity() {
	}
}
