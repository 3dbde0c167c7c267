package oracle.dbtools.raptor.datatypes;

/**
 * A data type conversion failed because the platform lacks what it needs.
 */
public class DataTypePlatformException extends DataTypeException {
    private static final long serialVersionUID = 1L;

    public DataTypePlatformException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
