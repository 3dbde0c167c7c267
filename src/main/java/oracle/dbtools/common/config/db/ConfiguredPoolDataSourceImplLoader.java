/*
 * Turns a pool configuration into a running data source. load reads the user, URL and password,
 * builds one UniversalConnectionPool sized by the two jdbc limits, and wraps it, together with the
 * configuration and a descriptor, in a private PoolDataSource. Each getConnection overload funnels
 * into the three-argument one, which borrows from that pool and rethrows pool failures as
 * SQLException. The data source owns the pool: close stops it, and isValid reports whether it is
 * still running.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.UniversalConnectionPoolLifeCycleState;

/**
 * Builds pool data sources whose connections come from a {@link UniversalConnectionPool} over
 * the configuration's db.customURL, db.username and db.password, limited by jdbc.MaxLimit and
 * jdbc.ConnectionWaitTimeout.
 */
@Provides
public class ConfiguredPoolDataSourceImplLoader {

	public ConfiguredPoolDataSource load(DatabasePoolConfiguration conf) {
		// A missing db.username falls back to DEFAULT_USER, and that same user goes into both the
		// credentials and the descriptor.
		String user = conf.get(JDBCSettings.USER) == null ? JDBCSettings.DEFAULT_USER
				: conf.get(JDBCSettings.USER);
		String url = conf.get(JDBCSettings.CUSTOM_URL);
		ServiceCredentials credentials =
				new ServiceCredentials(user, conf.get(JDBCSettings.PASSWORD));
		UniversalConnectionPool ucp = new UniversalConnectionPool(url, credentials.username(),
				credentials.password(),
				intValue(conf, JDBCSettings.JDBC_MAX_LIMIT, JDBCSettings.JDBC_MAX_LIMIT_DEFAULT),
				intValue(conf, JDBCSettings.JDBC_CONNECTION_WAIT_TIMEOUT,
						JDBCSettings.JDBC_CONNECTION_WAIT_TIMEOUT_DEFAULT));
		return new PoolDataSource(conf, new ConnectionDescriptor(url, user), credentials, ucp);
	}

	private static int intValue(Configuration conf, String key, int defaultValue) {
		String value = conf.get(key);
		// When NullOrEmpty.nullOrEmpty flags the value, the default is used. Otherwise the value
		// is trimmed and parsed, so " 30 " gives 30, while "30x" throws NumberFormatException out
		// of load.
		return NullOrEmpty.nullOrEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * A failure to get a connection is an SQLException caused by the pool's
	 * UniversalConnectionPoolException, which holds the driver's error if there was one.
	 */
	private static final class PoolDataSource implements ConfiguredPoolDataSource {
		private final DatabasePoolConfiguration conf;
		private final ConnectionDescriptor descriptor;
		private final ServiceCredentials credentials;
		private final UniversalConnectionPool ucp;

		PoolDataSource(DatabasePoolConfiguration conf, ConnectionDescriptor descriptor,
				ServiceCredentials credentials, UniversalConnectionPool ucp) {
			this.conf = conf;
			this.descriptor = descriptor;
			this.credentials = credentials;
			this.ucp = ucp;
		}

		@Override
		public void close() {
			ucp.stop();
		}

		@Override
		public DatabasePoolConfiguration conf() {
			return conf;
		}

		@Override
		public ServiceCredentials credentials() {
			return credentials;
		}

		@Override
		public ConnectionDescriptor descriptor() {
			return descriptor;
		}

		@Override
		public Connection getConnection() throws SQLException {
			// Null username and password mean the pool's own user, and null labels mean no hints.
			return getConnection(null, null, null);
		}

		@Override
		public Connection getConnection(Properties labels) throws SQLException {
			return getConnection(null, null, labels);
		}

		/**
		 * The pool does not label its connections, so labels choose none in particular.
		 */
		@Override
		public Connection getConnection(String username, String password, Properties labels)
				throws SQLException {
			try {
				// Username and password go straight to the pool; both are null when the pool's own
				// user is wanted.
				return ucp.borrowConnection(username, password);
			} catch (UniversalConnectionPoolException e) {
				// Keeping the pool exception as the cause lets ServiceUnavailableError.from walk
				// the chain and recognise INVALID_LIFE_CYCLE_STATE.
				throw new SQLException(e.getMessage(), e);
			}
		}

		@Override
		public DataSourceIdentifier id() {
			return conf.id();
		}

		@Override
		public boolean isValid() {
			// Only the RUNNING life-cycle state counts as valid.
			return ucp.getLifeCycleState() == UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING;
		}

		@Override
		public UniversalConnectionPool universalConnectionPool() {
			return ucp;
		}
	}
}
