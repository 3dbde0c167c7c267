package oracle.dbtools.url.mapping.db;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;

/**
 * What a request was mapped to: the pool that serves it and the base path it was matched under.
 * A mapped request carries it as its {@link #ATTRIBUTE} attribute for the servlets after the
 * mapping filter.
 */
public record DatabaseURLMapping(JDBCPoolLocator poolLocator, String basePath) {
    public static final String ATTRIBUTE = DatabaseURLMapping.class.getName();
}
