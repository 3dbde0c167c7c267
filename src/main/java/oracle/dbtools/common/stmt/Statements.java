package oracle.dbtools.common.stmt;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Starts the building of {@link Statement}s.
 */
@Provides
public class Statements {
	@Inject
	public Statements() {
	}

	public Statement.Builder query() {
		return new Statement.Builder();
	}
}
