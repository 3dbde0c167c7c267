package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMapper;

/**
 * A base path from a paths file and the pool that lists it.
 */
public class LocalPathMapping {
    private final RequestMapper mapper;
    private final JDBCPoolLocator poolLocator;

    LocalPathMapping(RequestMapper mapper, JDBCPoolLocator poolLocator) {
        this.mapper = mapper;
        this.poolLocator = poolLocator;
    }

    public RequestMapper getMapper() {
        return mapper;
    }

    public JDBCPoolLocator getPoolLocator() {
        return poolLocator;
    }
}
