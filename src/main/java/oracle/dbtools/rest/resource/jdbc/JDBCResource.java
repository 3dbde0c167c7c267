package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Describes the generated resource that a request was routed to.
 */
public interface JDBCResource {
    /**
     * @return the metadata of the chosen resource, or null when this source does not describe it
     */
    ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen);
}
