/*
 * Checks how the shared AutoRestGeneratorErrors instance turns failures of generated resources
 * into HTTP errors. SQL and data type failures become a ServletResponseException whose status
 * depends on the error code, SQL state, message or cause. I/O, servlet and unchecked failures are
 * rethrown as they are, and a plain checked exception is wrapped in a ServletException. status
 * returns the code of the mapped exception.
 */
package oracle.dbtools.rest.resource.generator.error;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;

import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataTypePlatformException;

class AutoRestGeneratorErrorsTest {
    private static final AutoRestGeneratorErrors ERRORS = AutoRestGeneratorErrors.getInstance();

    private static int status(Throwable t) throws Exception {
        return ERRORS.handle(t).statusCode();
    }

    @Test
    void mapsFailuresOfGeneratedResourcesToHttpErrors() throws Exception {
        // Vendor code 40896 yields a precondition failure.
        assertInstanceOf(PreConditionFailedException.class, ERRORS.handle(new SQLException("stale", "72000", 40896)));
        // For 40940 both the message and the reason quote the code and the database text.
        ServletResponseException input = ERRORS.handle(new SQLException("ORA-40940: cannot update", "72000", 40940));
        assertEquals(400, input.statusCode());
        assertEquals("The request could not be processed because the database reported error 40940: ORA-40940: cannot update",
                     input.getMessage());
        assertEquals("resource.generator.evaluation: The database reported error 40940 while the resource was evaluated:"
                     + " ORA-40940: cannot update", input.reason().toString());
        // A data type failure with a message but no cause is a 400 naming the class; with neither,
        // the same call rethrows it, as the bare case below shows.
        ServletResponseException badValue = ERRORS.handle(new DataTypeException("not a date", null));
        assertEquals(400, badValue.statusCode());
        assertEquals("The request could not be processed because of " + DataTypeException.class.getName() + ": not a date",
                     badValue.getMessage());
        IOException io = new IOException();
        // assertThrows returns what was thrown, so assertSame proves the exception is rethrown
        // unwrapped.
        assertSame(io, assertThrows(IOException.class, () -> ERRORS.handle(io)));
        ServletException servlet = new ServletException();
        assertSame(servlet, assertThrows(ServletException.class, () -> ERRORS.handle(servlet)));
        assertEquals(500, status(new SQLException("ORA-00001: unique constraint violated", "23000", 1)));
    }

    @Test
    void errorCodesAndMessagesPickTheBranch() throws Exception {
        // The same unknown code 99999 gives 400 when the message mentions a JSON Duality View and
        // 500 when there is no message.
        assertEquals(400, status(new SQLException("ORA-99999: the JSON Duality View rejected it", "72000", 99999)));
        assertEquals(500, status(new SQLException(null, "72000", 99999)));
        // the innermost SQL error of the chain decides the shared mapping
        assertEquals(404, status(new SQLException("wrapped", "72000", 0, new SQLException("ORA-00942", "42000", 942))));
        // A connection exception subclass and SQL state 08006 both give 503.
        assertEquals(503, status(new SQLNonTransientConnectionException("closed")));
        assertEquals(503, status(new SQLException("lost", "08006", 17002)));
    }

    @Test
    void dataTypeFailuresAreRethrownOrMappedByTheirCause() throws Exception {
        DataTypeException connection = new DataTypeConnectionException("no connection", null);
        assertSame(connection, assertThrows(DataTypeException.class, () -> ERRORS.handle(connection)));
        DataTypeException platform = new DataTypePlatformException("no driver", null);
        assertSame(platform, assertThrows(DataTypeException.class, () -> ERRORS.handle(platform)));
        // A wrapped SQL error is mapped as if thrown directly: 61715 gives 412.
        assertEquals(412, status(new DataTypeException(null, new SQLException("etag", "72000", 61715))));
        IOException io = new IOException();
        // An I/O cause is rethrown itself, not the wrapper around it.
        assertSame(io, assertThrows(IOException.class, () -> ERRORS.handle(new DataTypeException(null, io))));
        DataTypeException bare = new DataTypeException(null, null);
        assertSame(bare, assertThrows(DataTypeException.class, () -> ERRORS.handle(bare)));
        IllegalStateException other = new IllegalStateException();
        assertSame(other, assertThrows(IllegalStateException.class, () -> ERRORS.handle(other)));
        AssertionError error = new AssertionError();
        assertSame(error, assertThrows(AssertionError.class, () -> ERRORS.handle(error)));
        Exception checked = new Exception();
        // The plain checked exception is wrapped, with the original as the ServletException's
        // cause.
        assertSame(checked, assertThrows(ServletException.class, () -> ERRORS.handle(checked)).getCause());
    }
}
