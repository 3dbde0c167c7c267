package oracle.dbtools.common.stmt.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A prepared PL/SQL block or call whose named binds are bound and read back by name. A name used
 * more than once is bound at each place; its OUT value is read from its last place.
 */
public final class BindableCall implements AutoCloseable {
	private final CallableStatement statement;
	private final List<String> binds;
	private final Map<String, Integer> outs = new LinkedHashMap<>();

	BindableCall(final Connection conn, final String sql) throws SQLException {
		final StringBuilder jdbc = new StringBuilder();
		this.binds = JDBCStatements.parse(sql, jdbc);
		this.statement = conn.prepareCall(jdbc.toString());
	}

	/**
	 * Binds an IN value; a null is bound as a null of the type. A name the text does not use is
	 * ignored.
	 */
	public BindableCall in(final String name, final Object value, final Class<?> type) throws SQLException {
		final String bind = JDBCStatements.bindName(name);
		for (int i = 0; i < binds.size(); i++) {
			if (!bind.equals(binds.get(i))) {
				continue;
			}
			if (value == null) {
				statement.setNull(i + 1, JDBCStatements.sqlType(type));
			} else {
				statement.setObject(i + 1, value);
			}
		}
		return this;
	}

	/**
	 * Registers an OUT value of the type. A name the text does not use is ignored.
	 */
	public BindableCall out(final String name, final Class<?> type) throws SQLException {
		final String bind = JDBCStatements.bindName(name);
		for (int i = 0; i < binds.size(); i++) {
			if (bind.equals(binds.get(i))) {
				statement.registerOutParameter(i + 1, JDBCStatements.sqlType(type));
				outs.put(bind, i + 1);
			}
		}
		return this;
	}

	public BindableCallResults execute() throws SQLException {
		statement.execute();
		final Map<String, Object> values = new LinkedHashMap<>();
		for (final Map.Entry<String, Integer> out : outs.entrySet()) {
			values.put(out.getKey(), statement.getObject(out.getValue()));
		}
		return new BindableCallResults(values);
	}

	@Override
	public void close() throws SQLException {
		statement.close();
	}
}
