package oracle.dbtools.rest.resource.jdbc;

/**
 * The points at which JDBC resources time their work.
 */
public final class JDBCTimingPoints {
    /** describing an enabled object from the data dictionary */
    public static final String OBJECT_METADATA = "jdbc.object.metadata";

    private JDBCTimingPoints() {
    }
}
