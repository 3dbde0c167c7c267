package oracle.dbtools.rest.resource.generator.json;

import java.util.Set;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Metadata of a resource generated over JDBC, telling how its rows are written as JSON.
 */
public interface JDBCResourceGeneratorMetadata extends ResourceGeneratorMetadata {
    /**
     * @return whether the columns were described from the data dictionary
     */
    boolean hasMetadata();

    /**
     * @return the fields left out of each JSON item
     */
    Set<String> ignoredFields();

    /**
     * @return whether the key fields are written into each JSON item
     */
    boolean includeKeyFields();

    /**
     * @return the fields that identify an item, in key order
     */
    Set<String> keyFields();
}
