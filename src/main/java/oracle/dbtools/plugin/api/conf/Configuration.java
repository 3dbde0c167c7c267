package oracle.dbtools.plugin.api.conf;

import java.util.Set;

/**
 * A set of settings, each a key with a string value. Two configurations are equal when they hold
 * the same keys with the same values.
 */
public interface Configuration {
	/**
	 * @return the value of the key, or null when it is not set.
	 */
	String get(String key);

	Set<String> keys();
}
