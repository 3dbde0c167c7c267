package oracle.dbtools.rest.errors;

/**
 * Names the message bundle of the REST services' numbered error messages,
 * RestServicesErrors.properties beside this class.
 */
public final class RestServicesErrors {
    private RestServicesErrors() {
    }
}
