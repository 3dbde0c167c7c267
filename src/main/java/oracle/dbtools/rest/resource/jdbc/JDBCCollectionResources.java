package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the resources that write the results of generated statements.
 */
@Provides
public class JDBCCollectionResources {
    @Inject
    public JDBCCollectionResources() {
    }

    public JDBCCallableItemResource.Builder callItem() {
        return new JDBCCallableItemResource.Builder();
    }
}
