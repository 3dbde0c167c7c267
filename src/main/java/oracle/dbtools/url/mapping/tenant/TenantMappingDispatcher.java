package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;

/**
 * Hands requests to a mapping. When there is none, the refresher is asked for a fresh one (its
 * pool may have been configured since it was looked up); a request still without a mapping goes
 * on down the chain unmapped.
 */
public class TenantMappingDispatcher<T extends DatabaseTenantMapping> {
    private final Log log;
    private final Refresher<T> refresher;

    /**
     * Gives the mapping to use in place of an existing one (null for none).
     */
    public interface Refresher<T extends DatabaseTenantMapping> {
        Optional<T> refresh(HttpServletRequest request, T existing);
    }

    public TenantMappingDispatcher(Log log, Refresher<T> refresher) {
        this.log = log;
        this.refresher = refresher;
    }

    public void dispatch(T mapping, HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        T target = mapping != null ? mapping : refresher.refresh(request, null).orElse(null);
        if (target != null) {
            target.doFilter(request, response, chain);
        } else {
            log.fine("No pool maps " + request.getRequestURI());
            chain.doFilter(request, response);
        }
    }
}
