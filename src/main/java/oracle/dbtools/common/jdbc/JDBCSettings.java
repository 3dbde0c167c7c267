/*
 * Declares the configuration keys, default values and setting definitions used for database
 * connections, the connection pool, wallets and a few related options. Each public String constant
 * is a key, and each private static ConfigurationSetting field carries @Named with that same key,
 * which is what ties a key to its default, type and translatable description. The settings are
 * built either by the short setting(default, description) form or by the setting() builder, and
 * modify() reopens a short-form setting so more flags can be added before build(). Every field is
 * built during class initialization, in declaration order.
 */
package oracle.dbtools.common.jdbc;

import jakarta.inject.Named;

import java.io.File;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.common.util.GatewayMode;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Defines common constants and configuration settings for JDBC
 */
@Provides
public abstract class JDBCSettings {
		
	/**
	 * Names ending in _DEFAULT hold default values; most other constants are configuration keys.
	 * DEFAULT_USER is also a value, not a key: it is the default of the db.username setting.
	 */
	public static final String ADMINISTRATOR_ROLE_NAME              = "jdbc.auth.admin.role";
	/**
	 * Key of the enum setting built below with ConnectionCleanupMode.RECYCLE as its default.
	 */
	public static final String CONNECTION_CLEANUP_MODE              = "jdbc.cleanup.mode";
	/**
	 * Its setting below defaults to the int 1000; the type is inferred from that literal.
	 */
	public static final String CONNECTION_USE_COUNT                 = "jdbc.MaxConnectionReuseCount";
	public static final String CONNECTION_USE_TIME                  = "jdbc.MaxConnectionReuseTime";
	public static final String SECONDS_TO_TRUST_IDLE_CONNECTION     = "jdbc.SecondsToTrustIdleConnection";
	public static final String CUSTOM_URL                           = "db.customURL";
	public static final String DB_CONNECTION_TYPE                   = "db.connectionType";
	/**
	 * The invalid-pool timeout defaults to 15 minutes and is marked global; the idle-pool timeout
	 * below has a type but no default.
	 */
	public static final String DB_INVALID_POOL_TIMEOUT              = "db.invalidPoolTimeout";
	public static final String DB_IDLE_POOL_TIMEOUT                 = "db.idlePoolTimeout";	
	public static final String DEBUG_TRACK_RESOURCES                = "debug.trackResources";
	public static final String DEFAULT_USER                         = "ORDS_PUBLIC_USER";
	public static final String HOST                                 = "db.hostname";
	public static final String JDBC_AUTHENTICATION_ENABLED          = "jdbc.auth.enabled";
	public static final String JDBC_DRIVER_NAME                     = "jdbc.driverName";
	public static final String JDBC_DRIVER_TYPE                     = "jdbc.DriverType";
	public static final String JDBC_INACTIVITY_TIMEOUT              = "jdbc.InactivityTimeout";
	/**
	 * 30 * 60 = 1800. It is handed to the setting as a bare int, so its unit is whatever the
	 * reader of jdbc.InactivityTimeout assumes.
	 */
	public static final int    JDBC_INACTIVITY_TIMEOUT_DEFAULT      = 30 * 60;
	public static final String JDBC_INITIAL_LIMIT                   = "jdbc.InitialLimit";
	/**
	 * The pool defaults keep min 2 <= initial 3 <= max 20. Keep that order if any of them changes.
	 */
	public static final int    JDBC_INITIAL_LIMIT_DEFAULT           = 3;
	public static final String JDBC_MAX_LIMIT                       = "jdbc.MaxLimit";
	/**
	 * Default for jdbc.MaxLimit; it must stay at or above the initial default of 3 and the minimum
	 * default of 2.
	 */
	public static final int    JDBC_MAX_LIMIT_DEFAULT               = 20;
	public static final String JDBC_MAX_STATEMENTS_LIMIT            = "jdbc.MaxStatementsLimit";
	/**
	 * Passed to its setting as a bare int of 10, so the setting holds an integer rather than a
	 * TimeDuration.
	 */
	public static final int    JDBC_MAX_STATEMENTS_LIMIT_DEFAULT    = 10;
	public static final String JDBC_MIN_LIMIT                       = "jdbc.MinLimit";
	public static final int    JDBC_MIN_LIMIT_DEFAULT               = 2;
	public static final String JDBC_STATEMENT_TIMEOUT               = "jdbc.statementTimeout"; 
	/**
	 * 15 * 60 = 900. The jdbc.statementTimeout setting wraps it in a TimeDuration of seconds, so the
	 * default is 15 minutes. Changing the unit there changes the meaning of this number.
	 */
	public static final int    JDBC_STATEMENT_TIMEOUT_DEFAULT       = 15 * 60;
	/**
	 * Its setting is built with secure(true) and has no default value.
	 */
	public static final String PASSWORD                             = "db.password";
	public static final String JDBC_CONNECTION_WAIT_TIMEOUT         = "jdbc.ConnectionWaitTimeout";
	/**
	 * Handed over as a bare int of 3, like the inactivity timeout, so the unit depends on the code
	 * that reads jdbc.ConnectionWaitTimeout.
	 */
	public static final int    JDBC_CONNECTION_WAIT_TIMEOUT_DEFAULT = 3;
	/**
	 * Its setting defaults to GatewayMode.DISABLED.
	 */
	public static final String PLSQL_GATEWAY_MODE                   = "plsql.gateway.mode";
	public static final String POOL_DESTROY_TIMEOUT                 = "db.poolDestroyTimeout";
	/**
	 * The db.poolDestroyTimeout setting parses this string with TimeDuration.parse while this class
	 * is initialized. Keep it in a form that parse accepts; "5m" gives five minutes.
	 */
	public static final String POOL_DESTROY_TIMEOUT_DEFAULT         = "5m";
	/**
	 * Its setting defaults to the int 1521.
	 */
	public static final String PORT                                 = "db.port";	
	/**
	 * Its setting defaults to false and is reopened with modify() to add override(true).
	 */
	public static final String REST_ENABLED_SQL_ENABLED             = "restEnabledSql.active";
	public static final String SERVICE                              = "db.servicename";
	public static final String SERVICE_NAME_SUFFIX                  = "db.serviceNameSuffix";
	public static final String	TNS_ALIAS                           = "db.tnsAliasName";
	public static final String TNS_DIRECTORY                        = "db.tnsDirectory";
	public static final String USER                                 = "db.username";
	/**
	 * The three wallet-zip keys get description-only settings below, with no default and no
	 * explicit type.
	 */
	public static final String DB_WALLET_ZIP_PATH                   = "db.wallet.zip.path";
	public static final String DB_WALLET_ZIP                        = "db.wallet.zip";
	public static final String DB_WALLET_ZIP_SERVICE                = "db.wallet.zip.service";
	public static final String	WALLET_CACHE_FOLDER					= "db.wallet.cache";
	/**
	 * Built once when the class is initialized, from java.io.tmpdir and the product abbreviation.
	 * A later change to that system property does not move the folder. Example: tmpdir "/tmp"
	 * gives "/tmp" + separator + abbreviation + "-wallet-cache".
	 */
	public static final String	WALLET_CACHE_FOLDER_DEFAULT			= System.getProperty("java.io.tmpdir") + File.separator
			  + Version.INSTANCE.getProductAbbreviation() + "-wallet-cache";
	public static final String	OWA_DOCTABLE						= "owa.docTable";

	public static final String JDBC_UCP_ENABLE_JMX					= "jdbc.ucp.enableJMX";
	/**
	 * Passed straight to its setting, so that setting is typed by this boolean and starts as true.
	 */
	public static final boolean JDBC_UCP_ENABLE_JMX_DEFAULT			= true;
	
	// Translator method for DbCommonMessages
	private static final Translatable message(final String messageId, final Object...arguments) {
		return DbCommonMessages.from(messageId, arguments);
	}
	
	@Named( JDBCSettings.ADMINISTRATOR_ROLE_NAME )
	private static final ConfigurationSetting	_ADMINISTRATOR_ROLE_NAME = ConfigurationSetting.setting().description(DbCommonMessages.from("AuthAdminRoleDescription")).build();
	/**
	 * The three-argument form takes the enum class, the default constant and the description, so
	 * the allowed values come from ConnectionCleanupMode.
	 */
	@Named( JDBCSettings.CONNECTION_CLEANUP_MODE )
	private static final ConfigurationSetting	_CONNECTION_CLEANUP_MODE = ConfigurationSetting.setting(ConnectionCleanupMode.class, ConnectionCleanupMode.RECYCLE, DbCommonMessages.from("CONNECTION_CLEANUP_MODE_DESCRIPTION"));
	@Named( JDBCSettings.CONNECTION_USE_COUNT )
	private static final ConfigurationSetting	_CONNECTION_USE_COUNT = ConfigurationSetting.setting(1000, DbCommonMessages.from("MaxConnectionReuseCountDescription"));
	@Named( JDBCSettings.CUSTOM_URL )
	private static final ConfigurationSetting	_CUSTOM_URL = ConfigurationSetting.setting().description(message("CUSTOM_URL_DESCRIPTION")).build();
	@Named( JDBCSettings.DB_CONNECTION_TYPE )
	private static final ConfigurationSetting	_DB_CONNECTION_TYPE = ConfigurationSetting.setting().description(message("DB_CONN_TYPE_DESCRIPTION")).build();
	/**
	 * The short form builds a 15-minute TimeDuration default; modify() turns it back into a
	 * builder so global(true) can be set before build().
	 */
	@Named( JDBCSettings.DB_INVALID_POOL_TIMEOUT )
	private static final ConfigurationSetting	_DB_INVALID_POOL_TIMEOUT = ConfigurationSetting.setting(new TimeDuration(15, TimeUnit.MINUTES), DbCommonMessages.from("INVALID_POOL_TIMEOUT_DESCRIPTION")).modify().global(true).build();
	/**
	 * With no default value to infer a type from, TimeDuration.class is given explicitly through
	 * type().
	 */
	@Named( JDBCSettings.DB_IDLE_POOL_TIMEOUT )
	private static final ConfigurationSetting	_DB_IDLE_POOL_TIMEOUT = ConfigurationSetting.setting().type(TimeDuration.class).description(DbCommonMessages.from("DB_IDLE_TIMEOUT_DESCRIPTION")).global(true).build();
	@Named( JDBCSettings.DEBUG_TRACK_RESOURCES )
	private static final ConfigurationSetting	_DEBUG_TRACK_RESOURCES = ConfigurationSetting.setting(false, DbCommonMessages.from("TRACK_RESOURCES_DESCRIPTION"));
	/**
	 * Built with only a description, so the setting has no default value.
	 */
	@Named( JDBCSettings.HOST )
	private static final ConfigurationSetting	_HOST = ConfigurationSetting.setting().description(message("HOST_DESCRIPTION")).build(); 
	@Named( JDBCSettings.JDBC_AUTHENTICATION_ENABLED )
	private static final ConfigurationSetting	_JDBC_AUTHENTICATION_ENABLED = ConfigurationSetting.setting(false, message("JDBC_AUTH_ENABLED_DESCRIPTION"));
	@Named( JDBCSettings.JDBC_DRIVER_NAME )
	private static final ConfigurationSetting	_JDBC_DRIVER_NAME = ConfigurationSetting.setting().description(message("JDBC_DRIVER_NAME_DESCRIPTION")).build(); 
	/**
	 * The driver type defaults to the string "thin".
	 */
	@Named( JDBCSettings.JDBC_DRIVER_TYPE )
	private static final ConfigurationSetting	_JDBC_DRIVER_TYPE = ConfigurationSetting.setting("thin", message("JDBC_DRIVER_TYPE_DESCRIPTION"));
	/**
	 * Reuses the 1800 constant, so changing JDBC_INACTIVITY_TIMEOUT_DEFAULT changes this default
	 * too.
	 */
	@Named( JDBCSettings.JDBC_INACTIVITY_TIMEOUT )
	private static final ConfigurationSetting	_JDBC_INACTIVITY_TIMEOUT = ConfigurationSetting.setting(JDBCSettings.JDBC_INACTIVITY_TIMEOUT_DEFAULT, message("JDBC_INACTIVITY_TIMEOUT_DESCRIPTION"));
	/**
	 * The initial, max and min limit settings read the int constants above, so those constants are
	 * the only place to change the pool size defaults.
	 */
	@Named( JDBCSettings.JDBC_INITIAL_LIMIT )
	private static final ConfigurationSetting	_JDBC_INITIAL_LIMIT = ConfigurationSetting.setting(JDBCSettings.JDBC_INITIAL_LIMIT_DEFAULT, message("JDBC_INITIAL_LIMIT_DESCRIPTION"));
	@Named( JDBCSettings.JDBC_MAX_LIMIT )
	private static final ConfigurationSetting	_JDBC_MAX_LIMIT = ConfigurationSetting.setting(JDBCSettings.JDBC_MAX_LIMIT_DEFAULT, message("JDBC_MAX_LIMIT_DESCRIPTION"));
	@Named( JDBCSettings.JDBC_MAX_STATEMENTS_LIMIT )
	private static final ConfigurationSetting	_JDBC_MAX_STATEMENTS_LIMIT = ConfigurationSetting.setting(JDBCSettings.JDBC_MAX_STATEMENTS_LIMIT_DEFAULT, message("JDBC_MAX_STATEMENTS_LIMIT_DESCRIPTION"));
	@Named( JDBCSettings.JDBC_MIN_LIMIT )
	private static final ConfigurationSetting	_JDBC_MIN_LIMIT = ConfigurationSetting.setting(JDBCSettings.JDBC_MIN_LIMIT_DEFAULT, message("JDBC_MIN_LIMIT_DESCRIPTION"));
	/**
	 * 900 wrapped with TimeUnit.SECONDS gives a default of 15 minutes.
	 */
	@Named( JDBCSettings.JDBC_STATEMENT_TIMEOUT )
	private static final ConfigurationSetting	_JDBC_STATEMENT_TIMEOUT = ConfigurationSetting.setting(new TimeDuration(JDBCSettings.JDBC_STATEMENT_TIMEOUT_DEFAULT, TimeUnit.SECONDS), DbCommonMessages.from("StatementTimeDescription"));
	@Named( JDBCSettings.JDBC_CONNECTION_WAIT_TIMEOUT )
	private static final ConfigurationSetting _JDBC_CONNECTION_WAIT_TIMEOUT = ConfigurationSetting.setting(JDBCSettings.JDBC_CONNECTION_WAIT_TIMEOUT_DEFAULT, message("JDBC_CONNECTION_WAIT_TIMEOUT"));
	@Named ( JDBCSettings.JDBC_UCP_ENABLE_JMX )
    private static final ConfigurationSetting _JDBC_UCP_ENABLE_JMX = ConfigurationSetting.setting(JDBCSettings.JDBC_UCP_ENABLE_JMX_DEFAULT, message("JDBC_UCP_ENABLE_JMX"));
	/**
	 * The only setting in this class built with secure(true).
	 */
	@Named( JDBCSettings.PASSWORD )
	private static final ConfigurationSetting	_PASSWORD = ConfigurationSetting.setting().secure(true).description(message("PASSWORD_DESCRIPTION")).build(); 
	@Named( JDBCSettings.PLSQL_GATEWAY_MODE )
	private static final ConfigurationSetting	_PLSQL_GATEWAY_MODE = ConfigurationSetting.setting(GatewayMode.class, GatewayMode.DISABLED, message("PLSQL_GW_MODE_DESCRIPTION"));
	/**
	 * TimeDuration.parse runs here, during class initialization, on the string "5m", so any change
	 * to that constant is checked only when the class is first loaded.
	 */
	@Named(JDBCSettings.POOL_DESTROY_TIMEOUT)
	private static final ConfigurationSetting	_POOL_DESTROY_TIMEOUT = ConfigurationSetting.setting(TimeDuration.parse(JDBCSettings.POOL_DESTROY_TIMEOUT_DEFAULT), DbCommonMessages.from("POOL_DESTROY_TIMEOUT_DESCRIPTION"));
	@Named( JDBCSettings.PORT )
	private static final ConfigurationSetting	_PORT = ConfigurationSetting.setting(1521, message("PORT_DESCRIPTION"));
	/**
	 * modify() reopens the short-form setting, whose default is false, so override(true) can be
	 * added.
	 */
	@Named( JDBCSettings.REST_ENABLED_SQL_ENABLED )
	private static final ConfigurationSetting	_REST_ENABLED_SQL_ENABLED = ConfigurationSetting.setting(false, DbCommonMessages.from("RestEnabledSQLDescription")).modify().override(true).build();
	@Named ( JDBCSettings.SERVICE)
	private static final ConfigurationSetting	_SERVICE = ConfigurationSetting.setting().description(message("SERVICE_DESCRIPTION")).build();
	/**
	 * Sets a null default explicitly, where the similar builder settings around it set no default
	 * at all.
	 */
	@Named( JDBCSettings.SERVICE_NAME_SUFFIX)
	private static final ConfigurationSetting	_SERVICE_NAME_SUFFIX = ConfigurationSetting.setting().defaultValue(null).description(message("SERVICE_NAME_SUFFIX_DESCRIPTION")).build();	

	@Named ( JDBCSettings.TNS_ALIAS )
	private static final ConfigurationSetting _TNS_ALIAS = ConfigurationSetting.setting().description(message("TNS_ALIAS_DESCRIPTION")).build();
	@Named ( JDBCSettings.TNS_DIRECTORY )
	private static final ConfigurationSetting _TNS_DIRECTORY = ConfigurationSetting.setting().description(message("TNS_DIRECTORY_DESCRIPTION")).build();
	/**
	 * Defaults the username to the DEFAULT_USER constant declared above rather than to a literal.
	 */
	@Named ( JDBCSettings.USER )
	private static final ConfigurationSetting _USER = ConfigurationSetting.setting(DEFAULT_USER, message("USER_DESCRIPTION"));
	/**
	 * Uses the tmpdir-based default computed above, then adds global(true) and
	 * ConfigurationStatus.UNDOCUMENTED through modify().
	 */
	@Named (JDBCSettings.WALLET_CACHE_FOLDER)
	private static final ConfigurationSetting _WALLET_CACHE_FOLDER = ConfigurationSetting
			.setting(WALLET_CACHE_FOLDER_DEFAULT, DbCommonMessages.from("DB_WALLET_CACHE_DESCRIPTION")).modify()
			.global(true).status(ConfigurationStatus.UNDOCUMENTED).build();
	/**
	 * Built with only a description, like the other two wallet-zip settings, so none of the three
	 * has a default.
	 */
	@Named(JDBCSettings.DB_WALLET_ZIP_PATH)
	private static final ConfigurationSetting _DB_WALLET_ZIP_PATH = ConfigurationSetting
			.setting().description(DbCommonMessages.from("DB_WALLET_ZIP_PATH")).build();
	@Named(JDBCSettings.DB_WALLET_ZIP)
	private static final ConfigurationSetting _DB_WALLET_ZIP = ConfigurationSetting
			.setting().description(DbCommonMessages.from("DB_WALLET_ZIP")).build();
	@Named(JDBCSettings.DB_WALLET_ZIP_SERVICE)
	private static final ConfigurationSetting _DB_WALLET_ZIP_SERVICE = ConfigurationSetting
			.setting().description(DbCommonMessages.from("DB_WALLET_ZIP_SERVICE")).build();
	/**
	 * The owa.docTable setting is also description-only, with no default value and no explicit
	 * type.
	 */
	@Named(JDBCSettings.OWA_DOCTABLE)
	private static final ConfigurationSetting _OWA_DOCTABLE = ConfigurationSetting
			.setting().description(DbCommonMessages.from("OWA_DOCTABLE")).build();

}
