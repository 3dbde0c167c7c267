package oracle.dbtools.http.errors;

/**
 * The requested resource does not exist: 404 Not Found.
 */
public class NotFoundException extends ServletResponseException {
    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        super(Problem.type(404, "Not Found").instance().build());
    }
}
