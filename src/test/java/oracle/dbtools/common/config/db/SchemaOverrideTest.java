/*
 * Tests SchemaOverride, which reads per-pool settings from the ords_metadata.user_ords_properties
 * table. The tests check that only known overridable settings with non-empty values become
 * overrides. They check that what is read is kept per pool rather than queried again, and that no
 * overrides come back when the pool cannot look up metadata or connect.
 */
package oracle.dbtools.common.config.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.types.TypeReflections;

class SchemaOverrideTest {
	/**
	 * The known settings are discovered from JDBCSettings by reflection, as JDBCSettingsTest
	 * checks.
	 */
	private final SchemaOverride overrides = new SchemaOverride(H2Pools.LOG,
			new CacheConfigurations(), new TypeReflections(JDBCSettings.class));

	/**
	 * Creates the database as sa/pw, runs the dictionary script from the classpath to build the
	 * properties table, then inserts each row given as a SQL value list of key, value and
	 * visibility.
	 */
	private static ConfiguredPoolDataSource poolWith(String db, String... rows) throws SQLException {
		ConfiguredPoolDataSource pool = H2Pools.pool(H2Pools.url(db), "sa", "pw");
		try (Connection conn = pool.getConnection(); Statement stmt = conn.createStatement()) {
			stmt.execute("RUNSCRIPT FROM 'classpath:/oracle_dictionary.sql'");
			for (String row : rows) {
				stmt.execute("insert into ords_metadata.user_ords_properties (key, value, visibility) values ("
						+ row + ")");
			}
		}
		return pool;
	}

	@Test
	void overridesAreTheOverridableSettingsReadOncePerPool() throws SQLException {
		ConfiguredPoolDataSource pool = poolWith("so1", "'restEnabledSql.active', 'true', 'PUBLIC'",
				"'jdbc.MaxLimit', '5', 'PUBLIC'", "'unknown.key', 'x', 'PRIVATE'");

		// Of the three rows, only restEnabledSql.active survives: jdbc.MaxLimit is public but not
		// overridable, and unknown.key is no setting.
		assertEquals(ConfigurationMap.builder().add("restEnabledSql.active", "true").build(),
				overrides.conf(pool));
		try (Connection conn = pool.getConnection()) {
			conn.createStatement().execute("delete from ords_metadata.user_ords_properties");
			// The rows are already deleted, yet both PUBLIC keys come back in insertion order and
			// the PRIVATE one does not, so the properties read for this pool id are kept.
			List<String> publicKeys = overrides.publicProperties(pool.id().toString(), conn)
					.stream().map(UserOrdsProperty::key).collect(Collectors.toList());
			assertEquals(List.of("restEnabledSql.active", "jdbc.MaxLimit"), publicKeys);
		}
		// Still one key after the delete: conf is not read again for the same pool.
		assertEquals(1, overrides.conf(pool).keys().size());
	}

	@Test
	void emptyValuesAreNoOverrides() throws SQLException {
		// Both the empty string and null yield an empty configuration rather than an override.
		assertEquals(ConfigurationMap.builder().build(), overrides.conf(
				poolWith("so2", "'restEnabledSql.active', '', 'PUBLIC'", "'restEnabledSql.active', null, 'PUBLIC'")));
	}

	@Test
	void noOverridesWithoutMetadataLookupOrAConnection() throws SQLException {
		poolWith("so3");
		// An empty user gives null, not an empty configuration.
		assertNull(overrides.conf(H2Pools.pool(H2Pools.url("so3"), "", "pw")));
		// A failed login also gives null instead of throwing.
		assertNull(overrides.conf(H2Pools.pool(H2Pools.url("so3"), "sa", "wrong")));
	}
}
