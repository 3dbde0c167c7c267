package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;

/**
 * The shared handler of database errors raised by generated resources; it hands them on to
 * {@link JDBCServletResponseExceptions}.
 */
public final class ResourceGeneratorErrors {
    private static final ResourceGeneratorErrors INSTANCE = new ResourceGeneratorErrors();

    private ResourceGeneratorErrors() {
    }

    public static ResourceGeneratorErrors getInstance() {
        return INSTANCE;
    }

    public ServletResponseException handle(final SQLException e) {
        return JDBCServletResponseExceptions.handle(e);
    }
}
