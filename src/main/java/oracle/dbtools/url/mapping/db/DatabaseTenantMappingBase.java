package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * A mapping, usable as a servlet filter, that hands a request to the child mapping named by the
 * first segment of its path, else serves it itself. Children are loaded by prefix through
 * load(prefix) and cached; a prefix without a child is not cached.
 */
public abstract class DatabaseTenantMappingBase implements DatabaseTenantMapping, Filter {
    protected final Log log;
    private final TenantMappingCache<String, DatabaseTenantMapping> children;

    protected DatabaseTenantMappingBase(Log log, TenantMappingCacheFactory cacheFactory) {
        this.log = log;
        this.children = cacheFactory.getTenantMappingCache(this::load);
    }

    /**
     * @return the mapping of the requests this mapping serves itself, or null for none
     */
    public abstract DatabaseURLMapping databaseMapping();

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        Optional<DatabaseTenantMapping> child = child(request);
        if (child.isPresent()) {
            child.get().doFilter(request, response, chain);
        } else {
            dispatchSelf(request, response, chain);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
        Optional<DatabaseTenantMapping> child = child(request);
        return child.isPresent() ? child.get().resolve(request) : databaseMapping();
    }

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Serves a request that no child takes.
     */
    protected abstract void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    /**
     * @return the child mapping for the prefix, empty for none
     */
    protected abstract Optional<DatabaseTenantMapping> load(String prefix);

    private Optional<DatabaseTenantMapping> child(HttpServletRequest request) {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        String[] segments = path.split("/");
        return segments.length < 2 || segments[1].isEmpty() ? Optional.empty() : children.mapping(segments[1], false);
    }
}
