package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.Statement;

/**
 * A prepared query whose named binds take their values from a map by name.
 */
public final class BindableQuery implements AutoCloseable {
	private final PreparedStatement statement;
	private final List<String> binds;
	private final Map<String, Class<?>> types = new HashMap<>();

	BindableQuery(final Connection conn, final Statement stmt) throws SQLException {
		final StringBuilder sql = new StringBuilder();
		this.binds = JDBCStatements.parse(stmt.text(), sql);
		stmt.parameters().forEach((name, type) -> types.put(JDBCStatements.bindName(name), type));
		this.statement = conn.prepareStatement(sql.toString());
	}

	/**
	 * Binds every occurrence of each bind; a bind without a value is bound as a null of its
	 * declared type.
	 */
	public BindableQuery bind(final Map<String, ?> values) throws SQLException {
		final Map<String, Object> byName = new HashMap<>();
		values.forEach((name, value) -> byName.put(JDBCStatements.bindName(name), value));
		for (int i = 0; i < binds.size(); i++) {
			final Object value = byName.get(binds.get(i));
			if (value == null) {
				statement.setNull(i + 1, JDBCStatements.sqlType(types.get(binds.get(i))));
			} else {
				statement.setObject(i + 1, value);
			}
		}
		return this;
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	@Override
	public void close() throws SQLException {
		statement.close();
	}
}
