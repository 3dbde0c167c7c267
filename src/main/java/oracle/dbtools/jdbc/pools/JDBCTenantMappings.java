/*
 * Holds the log and tenant cache factory injected once and passes them to each JDBCTenantMapping
 * it makes, so all its mappings share them. mapping builds a new object on each call, even for the
 * same mapper and locator.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * Makes the mapping of a pool under a base path.
 */
@Provides
public class JDBCTenantMappings {
    private final Log log;
    private final TenantMappingCacheFactory cacheFactory;

    @Inject
    public JDBCTenantMappings(CommandLineLog log, TenantMappingCacheFactory cacheFactory) {
        this.log = log;
        this.cacheFactory = cacheFactory;
    }

    public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator) {
        return new JDBCTenantMapping(log, cacheFactory, mapper, locator);
    }
}
