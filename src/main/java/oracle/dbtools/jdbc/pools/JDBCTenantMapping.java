/*
 * Pairs one pool's locator with one base path. The constructor builds a single DatabaseURLMapping
 * from the locator and mapper.basePath(), and that same object is what databaseMapping returns and
 * what dispatchSelf stores on each request. The log and tenant cache factory go to the base class
 * unchanged.
 */
package oracle.dbtools.jdbc.pools;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * The mapping of one pool under one base path. It has no children: it hands every request on down
 * the chain with its {@link DatabaseURLMapping} as the request's attribute.
 */
public class JDBCTenantMapping extends DatabaseTenantMappingBase {
    private final DatabaseURLMapping databaseMapping;

    JDBCTenantMapping(Log log, TenantMappingCacheFactory cacheFactory, RequestMapper mapper, JDBCPoolLocator locator) {
        super(log, cacheFactory);
        this.databaseMapping = new DatabaseURLMapping(locator, mapper.basePath());
    }

    @Override
    public DatabaseURLMapping databaseMapping() {
        return databaseMapping;
    }

    @Override
    protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Set before doFilter, so each filter and servlet further down the chain can read the pool
        // and base path from the request.
        request.setAttribute(DatabaseURLMapping.ATTRIBUTE, databaseMapping);
        chain.doFilter(request, response);
    }

    @Override
    protected Optional<DatabaseTenantMapping> load(String prefix) {
        // An empty result for every prefix is what leaves this mapping without children.
        return Optional.empty();
    }
}
