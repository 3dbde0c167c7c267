package oracle.dbtools.common.stmt.jdbc;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.common.jdbc.datatype.GeneratedIdentity;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Prepares statements with named binds on a JDBC connection. Each named bind in the text becomes a
 * {@code ?} and values are then bound by name: a quoted name such as {@code :"Empno"} as it is
 * written, any other name such as {@code :id} in upper case, the way the database folds
 * identifiers.
 */
@Provides
public class JDBCStatements {
	@Inject
	public JDBCStatements() {
	}

	public BindableQuery query(final Connection conn, final Statement stmt) throws SQLException {
		return new BindableQuery(conn, stmt);
	}

	/**
	 * @param sql
	 *            a PL/SQL block or call whose binds may be IN, OUT or both
	 */
	public BindableCall call(final Connection conn, final String sql) throws SQLException {
		return new BindableCall(conn, sql);
	}

	/**
	 * @return the name a bind or bind parameter is matched by: the text inside quotes, or the
	 *         upper-cased name
	 */
	public static String bindName(final String name) {
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		return name.toUpperCase(Locale.ROOT);
	}

	/**
	 * Copies the SQL into jdbc with each named bind replaced by {@code ?}, and returns the bind
	 * names in order. String literals, quoted identifiers, comments and the PL/SQL assignment
	 * {@code :=} are copied as they are.
	 */
	static List<String> parse(final String sql, final StringBuilder jdbc) {
		final List<String> names = new ArrayList<>();
		final int length = sql.length();
		int i = 0;
		while (i < length) {
			final char c = sql.charAt(i);
			int end;
			if (c == '\'' || c == '"') {
				end = sql.indexOf(c, i + 1) + 1;
			} else if (sql.startsWith("--", i)) {
				end = sql.indexOf('\n', i) + 1;
			} else if (sql.startsWith("/*", i)) {
				end = sql.indexOf("*/", i + 2) + 2;
				end = end < 2 ? 0 : end;
			} else if (c == ':' && i + 1 < length && sql.charAt(i + 1) == '"') {
				end = sql.indexOf('"', i + 2) + 1;
				if (end > 0) {
					names.add(sql.substring(i + 2, end - 1));
					jdbc.append('?');
					i = end;
					continue;
				}
			} else if (c == ':' && i + 1 < length && Character.isLetter(sql.charAt(i + 1))) {
				end = i + 1;
				while (end < length && (Character.isLetterOrDigit(sql.charAt(end)) || "_$#".indexOf(sql.charAt(end)) >= 0)) {
					end++;
				}
				names.add(bindName(sql.substring(i + 1, end)));
				jdbc.append('?');
				i = end;
				continue;
			} else {
				end = i + 1;
			}
			// an unterminated literal or comment runs to the end of the text
			end = end <= i ? length : end;
			jdbc.append(sql, i, end);
			i = end;
		}
		return names;
	}

	/**
	 * @return the JDBC type for binding a null or registering an OUT value of the Java type
	 */
	static int sqlType(final Class<?> type) {
		if (type == null) {
			return Types.NULL;
		} else if (Number.class.isAssignableFrom(type) || type == GeneratedIdentity.class) {
			return Types.NUMERIC;
		} else if (type == String.class) {
			return Types.VARCHAR;
		} else if (type == RowId.class) {
			return Types.ROWID;
		} else if (java.util.Date.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		} else if (type == Boolean.class) {
			return Types.BOOLEAN;
		}
		return Types.OTHER;
	}
}
