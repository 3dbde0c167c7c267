package oracle.dbtools.http.errors;

/**
 * The request itself is at fault: 400 Bad Request.
 */
public class BadRequestException extends ServletResponseException {
    private static final long serialVersionUID = 1L;

    public static final Problem.Type PROBLEM = Problem.type(400, "Bad Request");

    public BadRequestException(final Problem problem) {
        super(problem);
    }
}
