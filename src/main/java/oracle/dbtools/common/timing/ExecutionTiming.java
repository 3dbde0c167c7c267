package oracle.dbtools.common.timing;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * One running timing; {@link #stop()} logs the time taken since it started.
 */
public final class ExecutionTiming {
	private final Log log;
	private final String point;
	private final long started;

	ExecutionTiming(final Log log, final String point, final long started) {
		this.log = log;
		this.point = point;
		this.started = started;
	}

	public void stop() {
		log.fine(point + " took " + (System.nanoTime() - started) / 1000 + " microseconds");
	}
}
