package oracle.dbtools.raptor.datatypes;

/**
 * A value could not be converted to or from a data type.
 */
public class DataTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DataTypeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
