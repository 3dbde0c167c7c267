package oracle.dbtools.url.mapping.db;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps requests to database pools.
 */
public interface DatabaseTenantMapping {
    /**
     * Hands the request on down the chain, mapped to the pool this mapping chooses for it.
     */
    void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    /**
     * @return the mapping this mapping chooses for the request, or null for none
     */
    DatabaseURLMapping resolve(HttpServletRequest request) throws IOException;
}
