package oracle.dbtools.common.config.db;

import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * The configurations of the pools the program knows.
 */
public interface DatabasePoolConfigurations {
	/**
	 * @throws ConnectionPoolException when no pool of that identifier is configured.
	 */
	DatabasePoolConfiguration conf(DataSourceIdentifier id) throws ConnectionPoolException;
}
