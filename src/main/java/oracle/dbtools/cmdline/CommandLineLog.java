/*
 * Sends fine, finer, info, warning and severe messages to the java.util.logging logger named
 * oracle.dbtools at the matching Level. The Throwable overloads go through one helper that logs
 * the exception's message with its stack trace.
 */
package oracle.dbtools.cmdline;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The program's log, writing through {@link java.util.logging}.
 */
@Provides
public class CommandLineLog implements Log {
	private final Logger logger = Logger.getLogger("oracle.dbtools");

	@Override
	public void fine(String message) {
		logger.fine(message);
	}

	@Override
	public void fine(Throwable t) {
		log(Level.FINE, t);
	}

	@Override
	public void finer(String message) {
		logger.finer(message);
	}

	@Override
	public void finer(Throwable t) {
		log(Level.FINER, t);
	}

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public void severe(String message) {
		logger.severe(message);
	}

	@Override
	public void severe(Throwable t) {
		log(Level.SEVERE, t);
	}

	@Override
	public void warning(String message) {
		logger.warning(message);
	}

	@Override
	public void warning(Throwable t) {
		log(Level.WARNING, t);
	}

	private void log(Level level, Throwable t) {
		// String.valueOf turns a null message into the text "null", so an exception without a
		// message still logs.
		logger.log(level, String.valueOf(t.getMessage()), t);
	}
}
