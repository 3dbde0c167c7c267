package oracle.dbtools.plugin.api.conf;

/**
 * Whether a setting is documented for users.
 */
public enum ConfigurationStatus {
	DOCUMENTED, UNDOCUMENTED
}
