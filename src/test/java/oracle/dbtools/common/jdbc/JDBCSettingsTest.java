/*
 * Checks the settings found by reflection over JDBCSettings: their number, that exactly one may be
 * overridden, that each has a description, and the defaults, types and flags of a few of them.
 */
package oracle.dbtools.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.types.TypeReflections;

class JDBCSettingsTest {

	@Test
	void namedSettingsAreDiscoveredWithTheirDefaultsDescriptionsAndFlags() {
		// Keys each qualified ConfigurationSetting singleton by its qualifier name;
		// Collectors.toMap throws on a duplicate name, so names must be unique.
		Map<String, ConfigurationSetting> settings = new TypeReflections(JDBCSettings.class)
				.singletons().qualifiedInstances(ConfigurationSetting.class).stream()
				.collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get()));

		// Adding or removing a setting in JDBCSettings must change this count.
		assertEquals(35, settings.size());
		// A single expected key keeps the HashMap's iteration order from mattering.
		assertEquals(List.of(JDBCSettings.REST_ENABLED_SQL_ENABLED), settings.keySet().stream()
				.filter(k -> settings.get(k).canOverride()).collect(Collectors.toList()));
		// Every description must render non-blank in the root locale.
		settings.values().forEach(s -> assertFalse(s.description().toString(Locale.ROOT).isBlank()));
		assertInstanceOf(TimeDuration.class, settings.get(JDBCSettings.POOL_DESTROY_TIMEOUT).defaultValue());
		assertEquals(ConnectionCleanupMode.RECYCLE,
				settings.get(JDBCSettings.CONNECTION_CLEANUP_MODE).defaultValue());
		assertEquals(Integer.class, settings.get(JDBCSettings.JDBC_MAX_LIMIT).type());
		assertTrue(settings.get(JDBCSettings.PASSWORD).isSecure());
		ConfigurationSetting walletCache = settings.get(JDBCSettings.WALLET_CACHE_FOLDER);
		assertTrue(walletCache.isGlobal());
		assertEquals(ConfigurationStatus.UNDOCUMENTED, walletCache.status());
		// The wallet cache folder is global, undocumented, and has a default ending in
		// -wallet-cache.
		assertTrue(walletCache.defaultValue().toString().endsWith("-wallet-cache"));
	}
}
