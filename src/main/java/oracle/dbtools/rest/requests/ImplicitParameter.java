package oracle.dbtools.rest.requests;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;

/**
 * Parameters that every request supplies implicitly; the name of each is its constant's name.
 */
public enum ImplicitParameter {
    /** the etag of the request's If-Match header */
    IF_MATCH_ETAG,
    ;

    /**
     * @return this parameter as an IN parameter of type String
     */
    public ResourceGeneratorParameter asParameter() {
        return ResourceGeneratorParameterImpl.builder()
                                             .name(toString())
                                             .type(String.class)
                                             .access(ParameterAccess.IN)
                                             .build();
    }
}
