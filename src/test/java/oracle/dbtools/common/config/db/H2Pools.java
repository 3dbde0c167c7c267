/*
 * Builds in-memory H2 pool configurations for the tests in this package. url names a database,
 * settings puts a URL, user and password into a configuration, and pool loads a pool from those
 * settings through the shared loader.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Pool configurations over in-memory H2 databases in Oracle mode.
 */
final class H2Pools {
	static final Log LOG = new CommandLineLog();
	static final ConfiguredPoolDataSourceImplLoader LOADER = new ConfiguredPoolDataSourceImplLoader();

	static String url(String db) {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so
		// later pools over the same name see its users and tables; NON_KEYWORDS lets KEY and VALUE
		// serve as column names, as the properties table in SchemaOverrideTest needs.
		return "jdbc:h2:mem:" + db + ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1";
	}

	static ConfigurationMap settings(String url, String user, String password) {
		return ConfigurationMap.builder().add(JDBCSettings.CUSTOM_URL, url)
				.add(JDBCSettings.USER, user).add(JDBCSettings.PASSWORD, password).build();
	}

	static ConfiguredPoolDataSource pool(String url, String user, String password) {
		// The URL also serves as the pool's identifier.
		return LOADER.load(DatabasePoolConfiguration.builder(new DataSourceIdentifier(url))
				.conf(settings(url, user, password)).build());
	}
}
