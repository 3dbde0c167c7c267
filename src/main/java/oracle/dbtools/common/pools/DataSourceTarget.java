package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * A data source that connects to a described database and is known by an identifier.
 */
public interface DataSourceTarget {
	ConnectionDescriptor connectionDescriptor();

	/**
	 * @throws ConnectionPoolException when the pool behind the target cannot be had.
	 */
	Connection getConnection() throws SQLException, ConnectionPoolException;

	DataSourceIdentifier id();
}
