/*
 * Reads per-schema configuration overrides from the ords_metadata.user_ords_properties view over a
 * target's connection and caches the rows per pool identifier. Only rows whose key names a setting
 * that allows override and whose type has a static valueOf(String) are kept. The constructor
 * builds the cache and the overridable-settings map once. conf(target) opens a connection and
 * delegates to conf(id, conn), which loads rows through the cache with a UserPropertiesLoader and
 * validates each value by invoking valueOf. Failures are logged at fine level and yield null,
 * empty lists or partial configurations rather than exceptions.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.Cache;

import jakarta.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@ApplicationScoped
public class SchemaOverride {
	private final Log log;
	/**
	 * Keyed by pool identifier; rows loaded once are reused until the cache evicts them, so
	 * changes in the view are not seen before then.
	 */
	private final Cache<String, List<UserOrdsProperty>> poolCache;
	/**
	 * Keyed by the setting's qualifier name, which is matched against the property key read from
	 * the view.
	 */
	private final Map<String, ConfigurationSetting> settings;

	private static final String ORDS_PROPERTIES_STMT =
	        "select * from ords_metadata.user_ords_properties";
	/**
	 * This PL/SQL block only resolves the view name; its success is used to check that the view
	 * exists.
	 */
	private static final String PLSQL_DBMS_UTILITY_RESOLVE_TABLE = "DECLARE " + 
	        " schema  VARCHAR2(30); " +
	        "part1 VARCHAR2(30); " +
	        "part2 VARCHAR2(30); " +
	        "dblink  VARCHAR2(30); " +
	        "part1_type  NUMBER(10); " +
	        "object_number NUMBER(10);" +
	        "BEGIN " +
	        " dbms_utility.name_resolve('ords_metadata.user_ords_properties', 0, schema, part1, part2, dblink, part1_type, object_number);" +
	        "END;";

	@Inject
	public SchemaOverride(
			Log log,
			CacheConfigurations confs,
			TypeReflections types) {
		this.log = log;
		this.poolCache =
		        confs.schemaPropertyOverrides().cacheBuilder().build();
		// Computed once at construction, so settings that appear later are never overridable.
		this.settings = overrideableSettings(log, types);
	}

	/**
	 * Return schema overridable settings for use with resolving non-user configuration overrides.
	 */
	protected Map<String, ConfigurationSetting> overrideableSettings(Log log, TypeReflections types) {
	    // collect all settings and their keys and qualifier annotation names
	    Map<String, ConfigurationSetting> allSettings = types.singletons()
	            .qualifiedInstances(ConfigurationSetting.class).stream()
	            .collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get(),
	                (setting1, setting2) -> setting1, TreeMap::new));
	    // filter on those that have overrides settings and are valid overrides
	    Map<String, ConfigurationSetting> overrideableSettings = new HashMap<>();
	    // The map collected above keeps the first setting for a duplicate qualifier name. A
	    // setting that allows override but lacks a public valueOf(String) is logged and left out.
	    for (Map.Entry<String, ConfigurationSetting> setting : allSettings
	            .entrySet()) {
	        ConfigurationSetting confSetting = setting.getValue();
	        if (confSetting.canOverride()) {
	            try {
	                Method valueOfMethod =
	                        confSetting.type().getMethod("valueOf", String.class);
	                // An instance valueOf method does not qualify, because validation later calls
	                // it without a meaningful receiver.
	                if (Modifier.isStatic(valueOfMethod.getModifiers())) {
	                    overrideableSettings.put(setting.getKey(), confSetting);
	                }
	            } catch (NoSuchMethodException | SecurityException e) {
	                log.fine("ConfigurationSetting " + setting.getKey()
	                        + " has override attribute set to true but the class type does not have a static valueOf(String) method");
	                log.fine(e);
	            }
	        }
	    }
	    return overrideableSettings;
	}

	/**
	 * @return the override properties if they exist for the target.
	 */
	public Configuration conf(DataSourceTarget target) {
		try {
		    // Returns null, not an empty configuration, when metadata lookup is unsupported or any
		    // error occurs.
		    if (!target.connectionDescriptor().supportsMetadataLookup()) {
		        return null;
		    }
			// The connection is closed after the read, but the cached rows outlive it and serve
			// later calls for the same identifier.
			try (Connection conn = target.getConnection()) {
				return conf(target.id().toString(), conn);
			}
		} catch (SQLException | ConnectionPoolException e) {
		    log.fine("Exception reported when attempting to get Schema Configuration overrides.");
			log.fine(e);
			return null;
		}
	}

	public List<UserOrdsProperty> publicProperties(String poolIdentifier, Connection conn) {
	    List<UserOrdsProperty> publicProperties = new ArrayList<>();
	    try {
            // The loader runs only on a cache miss; a loader failure surfaces as an
            // ExecutionException, which is logged, and the method returns an empty list.
            List<UserOrdsProperty> userProperties =poolCache.get(poolIdentifier, loader(conn));
            for (UserOrdsProperty property : userProperties) {
                if ("PUBLIC".contains(property.visibility())) {
                    publicProperties.add(property);
                }
            }
        } catch (ExecutionException e) {
            log.fine(e);
        }
	    return publicProperties;
	}

	Configuration conf(String poolIdentifier, Connection conn) {
		ConfigurationMap.Builder conf = ConfigurationMap.builder();
		try {
		    List<UserOrdsProperty> userProperties =poolCache.get(poolIdentifier, loader(conn));
		    for (UserOrdsProperty property : userProperties) {
                // Keys that are not overridable, and null or empty values, are skipped without
                // logging.
                if (settings.containsKey(property.key()) && !NullOrEmpty.nullOrEmpty(property.value())) {
                    try {
                        // only accept values that the setting's valueOf(String) can parse
                        Method valueOfMethod =
                                settings.get(property.key()).type().getMethod("valueOf", String.class);
                        // Since valueOf is static, the receiver argument is ignored. A parse
                        // failure arrives as InvocationTargetException; for example, an
                        // Integer-typed setting given "abc" fails and is dropped.
                        valueOfMethod.invoke(settings.get(property.key()), property.value());
                        log.fine("ConfigurationSetting " + property.key()
                                + " has a valid override value in USER_ORDS_PROPERTIES.");
                        // Stores the raw string, not the parsed value.
                        conf.add(property.key(), property.value());
                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        log.finer("ConfigurationSetting " + property.key() + " has an override value in USER_ORDS_PROPERTIES but the value is invalid");
                        log.finer(e);
                    }
                }
            }
        } catch (ExecutionException e) {
		    log.fine(e);
        }

		// Built even after a load failure, so the result may be an empty configuration.
		return conf.build();
	}

    UserPropertiesLoader loader(Connection conn) {
        // A new loader is created per call but used only on a cache miss, so it reads through the
        // connection passed to that call.
        return new UserPropertiesLoader(log, conn);
    }

    static class UserPropertiesLoader implements Callable<List<UserOrdsProperty>> {

        private final Connection conn;
        private final Log log;

        UserPropertiesLoader(Log log, Connection conn) {
            this.log = log;
            this.conn = conn;
        }

        @Override
        public List<UserOrdsProperty> call() throws Exception {
            return userProperties(conn);
        }

        List<UserOrdsProperty> userProperties(Connection conn) {
            List<UserOrdsProperty> userProperties = new ArrayList<>();
            // When the view is missing, an empty list is returned and then cached for this
            // identifier like any other result.
            if (canAccessUserProperties()) {
                try (
                        Statement stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(ORDS_PROPERTIES_STMT);
                ){
                    while (rs.next()) {
                        userProperties.add(userProperties(rs));
                    }
                } catch (SQLException e) {
                    log.fine("SQLException reported while trying to read USER_ORDS_PROPERTIES view");
                    log.fine(e);
                }
            }
            return userProperties;
        }

        private boolean canAccessUserProperties() {
            try (
                    PreparedStatement stmt =
                    conn.prepareStatement(PLSQL_DBMS_UTILITY_RESOLVE_TABLE);
                    ResultSet rs = stmt.executeQuery();
            ){
                // Execution succeeding means the view name resolved.
                return true;
            } catch (SQLException e) {
                // only a missing view means the properties cannot be read
                if (!e.getMessage().contains("object ords_metadata.user_ords_properties does not exist")) {
                    return true;
                }
                log.fine("SQLException reported while trying to read USER_ORDS_PROPERTIES view");
                log.fine(e);
                return false;
            }
        }

        UserOrdsProperty userProperties(ResultSet rs) throws SQLException {
            // Maps one row by column name; the created and updated columns are read as SQL dates.
            return UserOrdsProperty.builder()
                    .key(rs.getString("key"))
                    .value(rs.getString("value"))
                    .comments(rs.getString("comments"))
                    .createdBy(rs.getString("created_by"))
                    .createdOn(rs.getDate("created_on"))
                    .scope(rs.getString("scope"))
                    .updatedBy(rs.getString("updated_by"))
                    .updatedOn(rs.getDate("updated_on"))
                    .visibility(rs.getString("visibility"))
                    .build();
        }


    }
}
