package oracle.dbtools.common.config.db;

import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * Loads pool data sources from their configurations.
 */
public abstract class ConfiguredPoolDataSourceLoader<T extends ConfiguredPoolDataSource> {
	private final DatabasePoolConfigurations confs;

	protected ConfiguredPoolDataSourceLoader(DatabasePoolConfigurations confs) {
		this.confs = confs;
	}

	public abstract T load(DatabasePoolConfiguration conf) throws ConnectionPoolException;

	/**
	 * Loads the pool from the configuration of that identifier.
	 */
	public T load(DataSourceIdentifier id) throws ConnectionPoolException {
		return load(confs.conf(id));
	}
}
