package oracle.dbtools.conf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A configuration held in a map. It equals any {@link Configuration} with the same keys and
 * values, whatever its class.
 */
public class ConfigurationMap implements Configuration {
	private final Map<String, String> values;

	protected ConfigurationMap(Map<String, String> values) {
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public Set<String> keys() {
		return values.keySet();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Configuration)) {
			return false;
		}
		Configuration other = (Configuration) obj;
		return keys().equals(other.keys())
				&& keys().stream().allMatch(k -> Objects.equals(get(k), other.get(k)));
	}

	/**
	 * The hash code of the map of keys to values.
	 */
	@Override
	public int hashCode() {
		return values.hashCode();
	}

	public static final class Builder {
		private final Map<String, String> values = new LinkedHashMap<>();

		private Builder() {
		}

		public Builder add(String key, String value) {
			values.put(key, value);
			return this;
		}

		public ConfigurationMap build() {
			return new ConfigurationMap(values);
		}
	}
}
