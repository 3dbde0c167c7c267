package oracle.dbtools.raptor.datatypes;

/**
 * A data type conversion failed because the connection it needed failed.
 */
public class DataTypeConnectionException extends DataTypeException {
    private static final long serialVersionUID = 1L;

    public DataTypeConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
