package oracle.dbtools.http.errors.jdbc;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTransientConnectionException;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.errors.Problem;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The shared mapping of database errors to HTTP error responses, decided by the innermost
 * {@link SQLException} of the chain: a missing table, view or object (ORA-00942, ORA-04043) is
 * 404 Not Found, a failed or lost connection is 503 Service Unavailable, anything else is 500
 * Internal Server Error.
 */
public final class JDBCServletResponseExceptions {
    private static final Problem.Type NOT_FOUND = Problem.type(404, "Not Found");
    private static final Problem.Type UNAVAILABLE = Problem.type(503, "Service Unavailable");
    private static final Problem.Type INTERNAL = Problem.type(500, "Internal Server Error");

    private JDBCServletResponseExceptions() {
    }

    public static ServletResponseException handle(final SQLException e) {
        final SQLException root = (SQLException)SQLExceptions.getSQLExceptionRootCause(e);
        final int code = SQLExceptions.getErrorCode(root);
        final String state = root.getSQLState();
        final Problem.Type type;
        if (code == 942 || code == 4043) {
            type = NOT_FOUND;
        }
        else if (root instanceof SQLNonTransientConnectionException || root instanceof SQLTransientConnectionException
                 || root instanceof SQLRecoverableException || state != null && state.startsWith("08")) {
            type = UNAVAILABLE;
        }
        else {
            type = INTERNAL;
        }
        return new ServletResponseException(type.instance().exception(e).build());
    }
}
