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
	public String toString() {
		return name;
	}
}
