package oracle.dbtools.url.mapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Matches the requests whose path within the context is its base path or lies below it. The
 * empty base path matches any request. Two mappers are equal when their base paths are.
 */
public final class RequestMapper {
    private final String basePath;

    RequestMapper(String basePath) {
        this.basePath = basePath;
    }

    public String basePath() {
        return basePath;
    }

    public boolean matches(HttpServletRequest request) {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        return path.equals(basePath) || path.startsWith(basePath + "/");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestMapper && basePath.equals(((RequestMapper) other).basePath);
    }

    @Override
    public int hashCode() {
        return basePath.hashCode();
    }

    @Override
    public String toString() {
        return basePath.isEmpty() ? "/" : basePath;
    }
}
