package oracle.dbtools.jdbc.pools;

/**
 * Locates the configuration of one pool. Locators are used as map keys and set members: two are
 * equal when they locate the same pool.
 */
public interface JDBCPoolLocator {
    /**
     * @return the pool's id, its name
     */
    String id();
}
