package oracle.dbtools.common.stmt.jdbc;

import java.util.Map;

/**
 * The OUT values of an executed {@link BindableCall}, by bind name.
 */
public final class BindableCallResults {
	private final Map<String, Object> values;

	BindableCallResults(final Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * @return the OUT value of the bind, or null when it has none
	 */
	public Object get(final String name) {
		return values.get(JDBCStatements.bindName(name));
	}
}
