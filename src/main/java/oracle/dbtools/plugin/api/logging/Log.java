package oracle.dbtools.plugin.api.logging;

/**
 * The log that the program hands to its components, one method per level for a message or a
 * throwable.
 */
public interface Log {
	void fine(String message);

	void fine(Throwable t);

	void finer(String message);

	void finer(Throwable t);

	void info(String message);

	void severe(String message);

	void severe(Throwable t);

	void warning(String message);

	void warning(Throwable t);
}
