package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;

/**
 * A pool data source that hands every call on to its delegate.
 */
public abstract class PoolDataSourceThunk implements ConfiguredPoolDataSource {
	private final Log log;
	private final ConfiguredPoolDataSource delegate;

	protected PoolDataSourceThunk(Log log, ConfiguredPoolDataSource delegate) {
		this.log = log;
		this.delegate = delegate;
	}

	@Override
	public void close() {
		delegate().close();
	}

	@Override
	public DatabasePoolConfiguration conf() {
		return delegate().conf();
	}

	@Override
	public ServiceCredentials credentials() {
		return delegate().credentials();
	}

	@Override
	public ConnectionDescriptor descriptor() {
		return delegate().descriptor();
	}

	@Override
	public Connection getConnection() throws SQLException {
		return delegate().getConnection();
	}

	@Override
	public Connection getConnection(Properties labels) throws SQLException {
		return delegate().getConnection(labels);
	}

	@Override
	public Connection getConnection(String username, String password, Properties labels)
			throws SQLException {
		return delegate().getConnection(username, password, labels);
	}

	@Override
	public DataSourceIdentifier id() {
		return delegate().id();
	}

	@Override
	public boolean isValid() {
		return delegate().isValid();
	}

	@Override
	public UniversalConnectionPool universalConnectionPool() {
		return delegate().universalConnectionPool();
	}

	protected ConfiguredPoolDataSource delegate() {
		return delegate;
	}

	/**
	 * Closes the resource, logging rather than throwing a failure to close.
	 */
	protected void close(AutoCloseable resource) {
		try {
			resource.close();
		} catch (Exception e) {
			log.warning(e);
		}
	}
}
