package oracle.dbtools.rest.resource.jdbc;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Runs the statements of generated resources with the values of requests.
 */
public interface JDBCResources {
    /**
     * @return the metadata's statement, prepared with the request's values bound to its IN
     *         parameters and its OUT parameters registered
     */
    BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException;

    /**
     * @return the OUT values of the call with the JSON field names of their parameters
     */
    JDBCResourcesProvider.CallResults outboundParameters(ResourceGeneratorMetadata metadata,
                                                         BindableCallResults results);
}
