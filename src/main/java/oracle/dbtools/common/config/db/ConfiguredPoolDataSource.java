package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.ucp.UniversalConnectionPool;

/**
 * A pool data source built from a pool configuration. It is the {@link DataSourceTarget} of its
 * pool: its descriptor is the target's connection descriptor.
 */
public interface ConfiguredPoolDataSource extends DataSourceTarget, AutoCloseable {
	/**
	 * Stops the pool.
	 */
	@Override
	void close();

	DatabasePoolConfiguration conf();

	@Override
	default ConnectionDescriptor connectionDescriptor() {
		return descriptor();
	}

	ServiceCredentials credentials();

	ConnectionDescriptor descriptor();

	@Override
	Connection getConnection() throws SQLException;

	/**
	 * @param labels hints for choosing among the pooled connections.
	 */
	Connection getConnection(Properties labels) throws SQLException;

	/**
	 * @param username the user to connect as, or null for the pool's own user.
	 */
	Connection getConnection(String username, String password, Properties labels)
			throws SQLException;

	/**
	 * @return whether the pool is running and can serve connections.
	 */
	boolean isValid();

	UniversalConnectionPool universalConnectionPool();
}
