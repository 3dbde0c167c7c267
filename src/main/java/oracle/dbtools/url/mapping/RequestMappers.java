package oracle.dbtools.url.mapping;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes request mappers. A base path is kept with one leading slash and no trailing slash, so
 * sales, /sales and /sales/ give equal mappers.
 */
@Provides
public class RequestMappers {

    public RequestMapper basePath(String path) {
        String base = path.trim().replaceAll("/+$", "");
        return new RequestMapper(base.isEmpty() || base.startsWith("/") ? base : "/" + base);
    }

    /**
     * @return the mapper that matches every request
     */
    public RequestMapper anyPath() {
        return basePath("");
    }
}
