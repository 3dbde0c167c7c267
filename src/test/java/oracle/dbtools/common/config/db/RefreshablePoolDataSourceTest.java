/*
 * Tests when a RefreshablePoolDataSource replaces its pool. The data source reads the newest
 * configuration through the latest field, which the tests change to stand for an edited
 * configuration. A reload is expected after a password change the database already took, or after
 * the pool was stopped. It is not expected when the new configuration fails to load, or when the
 * error is one a new configuration cannot cure. refreshCount tells how many reloads happened.
 */
package oracle.dbtools.common.config.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.ucp.UniversalConnectionPoolLifeCycleState;

class RefreshablePoolDataSourceTest {
	/**
	 * Supplier target for the newest configuration; each test sets it to simulate a configuration
	 * change.
	 */
	private final AtomicReference<Configuration> latest = new AtomicReference<>();

	private RefreshablePoolDataSource refreshable(ConfiguredPoolDataSource pool) {
		// Starts latest at the pool's own configuration, so at first nothing counts as changed.
		latest.set(pool.conf());
		return new RefreshablePoolDataSource(H2Pools.LOG, Clock.systemUTC(), pool, latest::get,
				H2Pools.LOADER);
	}

	@Test
	void changedPasswordReloadsThePool() throws SQLException {
		String url = H2Pools.url("rp1");
		ConfiguredPoolDataSource first = H2Pools.pool(url, "sa", "old");
		RefreshablePoolDataSource pool = refreshable(first);
		try (Connection held = pool.getConnection()) {
			// The configuration is unchanged here, so refresh leaves the count at 0.
			pool.refresh();
			assertEquals(0, pool.refreshCount());
			// Changes the password through the held connection, so the pool's stored password is
			// now stale; only afterwards does latest carry the new one.
			held.createStatement().execute("alter user sa set password 'new'");
			latest.set(H2Pools.settings(url, "sa", "new"));
			try (Connection conn = pool.getConnection()) {
				// A valid connection here, with a count of 1 afterwards, shows that the data
				// source reloaded from latest once.
				assertTrue(conn.isValid(1));
			}
		}
		assertEquals(1, pool.refreshCount());
		assertEquals(latest.get(), pool.conf());
		// The replaced pool is stopped, not left running.
		assertEquals(UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED,
				first.universalConnectionPool().getLifeCycleState());
	}

	@Test
	void stoppedPoolIsRebuiltWithTheSameConfiguration() throws SQLException {
		ConfiguredPoolDataSource first = H2Pools.pool(H2Pools.url("rp2"), "sa", "pw");
		RefreshablePoolDataSource pool = refreshable(first);
		// Stopping the pool under the data source makes the next getConnection rebuild it from the
		// unchanged configuration, giving a new universal connection pool.
		first.universalConnectionPool().stop();
		pool.getConnection().close();
		assertEquals(1, pool.refreshCount());
		assertEquals(first.conf(), pool.conf());
		assertNotSame(first.universalConnectionPool(), pool.universalConnectionPool());
	}

	@Test
	void aConfigurationThatFailsToLoadKeepsTheWorkingPool() throws SQLException {
		String url = H2Pools.url("rp4");
		ConfiguredPoolDataSource first = H2Pools.pool(url, "sa", "pw");
		RefreshablePoolDataSource pool = refreshable(first);
		// The max limit twenty is not an integer, so this configuration cannot be loaded.
		latest.set(ConfigurationMap.builder().add(JDBCSettings.CUSTOM_URL, url)
				.add(JDBCSettings.USER, "sa").add(JDBCSettings.PASSWORD, "pw")
				.add(JDBCSettings.JDBC_MAX_LIMIT, "twenty").build());
		assertThrows(IllegalStateException.class, pool::refresh);
		// Connections still come from the first pool after the failed load.
		pool.getConnection().close();
		assertEquals(0, pool.refreshCount());
		assertEquals(first.conf(), pool.conf());
		latest.set(H2Pools.settings(url, "sa", "other"));
		// A loadable change is taken and counted without connecting, even though the database's
		// password is still pw.
		pool.refresh();
		assertEquals(1, pool.refreshCount());
	}

	@Test
	void errorsThatNoNewConfigurationCuresDoNotRefresh() throws SQLException {
		String url = H2Pools.url("rp3");
		// The first connection creates database rp3 with user sa and password pw.
		H2Pools.pool(url, "sa", "pw").getConnection().close();
		// the configuration is unchanged: its own error is thrown
		RefreshablePoolDataSource stale = refreshable(H2Pools.pool(url, "sa", "old"));
		// Wrapped twice, the cause carries H2's own wrong-password message.
		assertTrue(assertThrows(SQLException.class, stale::getConnection).getCause().getCause()
				.getMessage().contains("Wrong user name or password"));
		// the caller's own password is wrong
		RefreshablePoolDataSource pool = refreshable(H2Pools.pool(url, "sa", "pw"));
		latest.set(H2Pools.settings(url, "sa", "other"));
		// latest differs, but the caller's explicit credentials are wrong, which a new
		// configuration cannot fix.
		assertThrows(SQLException.class, () -> pool.getConnection("sa", "wrong"));
		// network errors
		RefreshablePoolDataSource unreachable =
				refreshable(H2Pools.pool("jdbc:unknown:x", "sa", "pw"));
		// The scheme jdbc:unknown cannot connect at all; a different latest does not trigger a
		// reload for that error.
		latest.set(H2Pools.settings(url, "sa", "pw"));
		assertThrows(SQLException.class, unreachable::getConnection);
		// The sum of 0 means that none of the three data sources reloaded.
		assertEquals(0, stale.refreshCount() + pool.refreshCount() + unreachable.refreshCount());
	}
}
