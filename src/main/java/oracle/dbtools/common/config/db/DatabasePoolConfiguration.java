package oracle.dbtools.common.config.db;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The configuration of one pool: its settings, the pool's identifier and when it was created.
 * Like any configuration it equals another with the same settings; identifier and creation time
 * are not compared.
 */
public final class DatabasePoolConfiguration extends ConfigurationMap {
	private final DataSourceIdentifier id;
	private final Instant created;

	private DatabasePoolConfiguration(DataSourceIdentifier id, Instant created,
			Map<String, String> values) {
		super(values);
		this.id = id;
		this.created = created;
	}

	public static Builder builder(DataSourceIdentifier id) {
		return new Builder(id);
	}

	public DataSourceIdentifier id() {
		return id;
	}

	/**
	 * @return a builder holding this configuration, to build a changed copy.
	 */
	public Builder modify() {
		return builder(id).created(created).conf(this);
	}

	public static final class Builder {
		private final DataSourceIdentifier id;
		private Instant created;
		private final Map<String, String> values = new LinkedHashMap<>();

		private Builder(DataSourceIdentifier id) {
			this.id = id;
		}

		public DatabasePoolConfiguration build() {
			return new DatabasePoolConfiguration(id, created, values);
		}

		/**
		 * Replaces the settings with those of the configuration.
		 */
		public Builder conf(Configuration conf) {
			values.clear();
			for (String key : conf.keys()) {
				values.put(key, conf.get(key));
			}
			return this;
		}

		public Builder created(Instant created) {
			this.created = created;
			return this;
		}
	}
}
