package oracle.dbtools.rest.resource.generator;

import java.util.Collection;

/**
 * Describes a generated REST resource: the statement it runs and the parameters bound to it.
 */
public interface ResourceGeneratorMetadata {
    /**
     * @return whether clients may change the resource
     */
    boolean editable();

    /**
     * @return the statement text, with named binds
     */
    String content();

    /**
     * @return the statement's parameters, at most one for each name
     */
    Collection<ResourceGeneratorParameter> parameters();
}
