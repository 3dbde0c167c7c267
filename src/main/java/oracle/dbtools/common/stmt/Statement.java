package oracle.dbtools.common.stmt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text of a SQL statement with named binds such as {@code :id} or {@code :"EMPNO"}, and the
 * declared Java type of each bind.
 */
public final class Statement {
	private final String text;
	private final Map<String, Class<?>> parameters;

	private Statement(final Builder builder) {
		this.text = builder.text.toString();
		this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(builder.parameters));
	}

	public String text() {
		return text;
	}

	/**
	 * @return the declared type of each bind, by the name it was declared with
	 */
	public Map<String, Class<?>> parameters() {
		return parameters;
	}

	/**
	 * Collects the text and the declared binds of a {@link Statement}.
	 */
	public static final class Builder {
		private final StringBuilder text = new StringBuilder();
		private final Map<String, Class<?>> parameters = new LinkedHashMap<>();

		Builder() {
		}

		public Builder append(final String sql) {
			text.append(sql);
			return this;
		}

		public Builder parameter(final String name, final Class<?> type) {
			parameters.put(name, type);
			return this;
		}

		public Statement build() {
			return new Statement(this);
		}
	}
}
