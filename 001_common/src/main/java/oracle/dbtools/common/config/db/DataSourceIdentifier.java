package oracle.dbtools.common.config.db;

import java.util.Objects;

/**
 * Identifies a pool data source by its name.
 */
public final class DataSourceIdentifier {
	private final String name;

	public DataSourceIdentifier(String name) {
		this.name = Objects.requireNonNull(name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataSourceIdentifier && name.equals(((DataSourceIdentifier) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
