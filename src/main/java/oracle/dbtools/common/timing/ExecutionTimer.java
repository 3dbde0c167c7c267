package oracle.dbtools.common.timing;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Times one named point of execution, once per {@link #start()}.
 */
public final class ExecutionTimer {
	private final Log log;
	private final String point;

	ExecutionTimer(final Log log, final String point) {
		this.log = log;
		this.point = point;
	}

	public ExecutionTiming start() {
		return new ExecutionTiming(log, point, System.nanoTime());
	}
}
