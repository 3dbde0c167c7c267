/*
 * Turns throwables raised while a generated resource runs into ServletResponseException values
 * that describe an HTTP error, or else rethrows them. handle(Throwable) dispatches on type. IO and
 * servlet exceptions are rethrown unchanged. SQL exceptions are mapped by vendor error code.
 * Runtime exceptions are mapped only when they are DataTypeExceptions. Other checked exceptions
 * are wrapped in a ServletException. SQL errors not recognised here are passed to a shared
 * ResourceGeneratorErrors instance. The class keeps no instance state, so one static instance
 * serves every caller.
 */
package oracle.dbtools.rest.resource.generator.error;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletException;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataTypePlatformException;

@Provides
public class AutoRestGeneratorErrors {
    @Inject
    public AutoRestGeneratorErrors() {
    }

    /**
     * Mapped cases are returned rather than thrown, so the caller must throw the result itself.
     * The IO and servlet checks must come first: handleThrowable would wrap any other checked
     * exception in a new ServletException.
     */
    public ServletResponseException handle(Throwable t) throws ServletException, IOException {
        if(t instanceof IOException) {
            return handle((IOException)t);
        }

        if(t instanceof ServletException) {
            return handle((ServletException)t);
        }

        return handleThrowable(t);
    }

    /**
     * Rethrows the exception as it is; the declared return type only lets callers write return
     * handle(...), and no value is ever produced.
     */
    protected ServletResponseException handle(ServletException e) throws ServletException {
        throw e;
    }

    protected ServletResponseException handle(IOException e) throws IOException {
        throw e;
    }

    /**
     * Reached only for throwables that are neither IOException nor ServletException. An Error is
     * rethrown as it is, and any other checked exception is rethrown inside a ServletException.
     */
    protected ServletResponseException handleThrowable(Throwable t) throws ServletException, IOException {
        // SQLException is checked before the RuntimeException test because it is a checked
        // exception and would otherwise be wrapped at the ServletException step.
        if(t instanceof SQLException) {
            return handle((SQLException)t);
        }
        if(t instanceof Error) {
            throw (Error)t;
        }
        if(!(t instanceof RuntimeException)) {
            throw new ServletException(t);
        }
        return handle((RuntimeException)t);
    }

    /**
     * Only DataTypeException and its subclasses get a response mapping; every other runtime
     * exception propagates unchanged.
     */
    protected ServletResponseException handle(RuntimeException e) throws ServletException, IOException {
        if(e instanceof DataTypeException) {
            return handle((DataTypeException)e);
        }

        throw e;
    }

    protected ServletResponseException handle(DataTypeException e) throws ServletException, IOException {
        String message = e.getLocalizedMessage();
        // With no message there is nothing to report to the client, so the cause decides. A SQL
        // cause goes through the error-code mapping, an IO cause is rethrown by
        // handle(IOException), and anything else rethrows the original exception.
        if(message == null) {
            final Throwable cause = e.getCause();
            if(cause instanceof SQLException) {
                return handle((SQLException)cause);
            }
            if(cause instanceof IOException) {
                return handle((IOException)cause);
            }
            throw e;
        }

        // Connection and platform failures are rethrown even when they carry a message, so they
        // never become a 400 response.
        if(e instanceof DataTypeConnectionException ||
           e instanceof DataTypePlatformException) {
            throw e;
        }

        // Any other data type error that has a message is reported as a bad request built from the
        // Throwable constructor.
        return new ResourceGeneratorBadRequestException(e);
    }

    public ServletResponseException handle(SQLException e) {

        // The three etag codes map to precondition failed. The nine listed input and permission
        // codes map to bad request. Every other code is decided by its message.
        switch (SQLExceptions.getErrorCode(e)) {
        case ETAG_STALE_1_DV_ERROR:
        case ETAG_STALE_2_DV_ERROR:
        case ETAG_MISMATCH_DV_ERROR:
            return new PreConditionFailedException();

        case OBJECT_ID_INVALID_DV_ERROR:
        case KEY_NOT_UPDATABLE_DV_ERROR:
        case TABLE_INSERT_PROHIBITED_DV_ERROR:
        case TABLE_UPDATE_PROHIBITED_DV_ERROR:
        case TABLE_DELETE_PROHIBITED_DV_ERROR:
        case COLUMN_UPDATE_PROHIBITED_DV_ERROR:
        case INSERT_UPDATE_INPUT_DV_ERROR:
        case MULTIPLE_INSERT_DV_ERROR:
        case PK_INCOMPLETE_DV_ERROR:
            return new ResourceGeneratorBadRequestException(e);

        default:
            final String message = e.getMessage();
            if(message == null) {
                // A null message cannot be searched, so the shared generic handler decides.
                return SUPER.handle(e);
            }
            // Locale.ROOT keeps the upper-casing independent of the server locale. For example, a
            // message "cannot update duality view" becomes "CANNOT UPDATE DUALITY VIEW" and
            // matches.
            if(message.toUpperCase(Locale.ROOT).contains("DUALITY VIEW")) {
                return new ResourceGeneratorBadRequestException(e);
            }
            return SUPER.handle(e);
        }
    }
    // shared instance - it has no state so thread safe
    public static final AutoRestGeneratorErrors getInstance() {
        return INSTANCE;
    }

    private static final ResourceGeneratorErrors SUPER = ResourceGeneratorErrors.getInstance();

    private static final AutoRestGeneratorErrors INSTANCE =
        new AutoRestGeneratorErrors();

    /**
     * Vendor error codes compared against SQLExceptions.getErrorCode in handle(SQLException).
     */
    private static final int ETAG_STALE_1_DV_ERROR = 40896;
    private static final int ETAG_STALE_2_DV_ERROR = 42699;
    private static final int ETAG_MISMATCH_DV_ERROR = 61715;
    private static final int KEY_NOT_UPDATABLE_DV_ERROR = 40897;
    private static final int OBJECT_ID_INVALID_DV_ERROR = 40898;

    private static final int UNKNOWN_DV_ERROR = 40936;
    private static final int TABLE_INSERT_PROHIBITED_DV_ERROR = 40937;
    private static final int TABLE_DELETE_PROHIBITED_DV_ERROR = 40938;
    private static final int TABLE_UPDATE_PROHIBITED_DV_ERROR = 40939;
    private static final int COLUMN_UPDATE_PROHIBITED_DV_ERROR = 40940;
    private static final int INSERT_UPDATE_INPUT_DV_ERROR = 40943;
    private static final int MULTIPLE_INSERT_DV_ERROR = 40948;

    private static final int PK_INCOMPLETE_DV_ERROR = 42603;

}
