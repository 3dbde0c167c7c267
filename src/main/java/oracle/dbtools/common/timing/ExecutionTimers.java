package oracle.dbtools.common.timing;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Hands out timers for named points of execution; each finished timing is logged.
 */
@Provides
public class ExecutionTimers {
	private final Log log;

	@Inject
	public ExecutionTimers(final Log log) {
		this.log = log;
	}

	public ExecutionTimer timer(final String point) {
		return new ExecutionTimer(log, point);
	}
}
