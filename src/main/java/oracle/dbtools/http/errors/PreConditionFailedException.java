package oracle.dbtools.http.errors;

/**
 * A precondition of the request, such as its If-Match etag, does not hold: 412 Precondition
 * Failed.
 */
public class PreConditionFailedException extends ServletResponseException {
    private static final long serialVersionUID = 1L;

    public PreConditionFailedException() {
        super(Problem.type(412, "Precondition Failed").instance().build());
    }
}
