package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Reason;

/**
 * A failure that becomes an HTTP error response. Its message is the problem's message, or the
 * status title when the problem has none; its cause is the problem's exception.
 */
public class ServletResponseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int status;
    private final transient Reason reason;

    public ServletResponseException(final Problem problem) {
        super(problem.message != null ? problem.message.message() : problem.title, problem.exception);
        this.status = problem.status;
        this.reason = problem.reason;
    }

    /**
     * @return the HTTP status code of the response
     */
    public int statusCode() {
        return status;
    }

    /**
     * @return why the request failed, or null when not known
     */
    public Reason reason() {
        return reason;
    }
}
