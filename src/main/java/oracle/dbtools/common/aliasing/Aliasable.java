package oracle.dbtools.common.aliasing;

/**
 * Something named that may carry an alias: the name the client sees in place of its own.
 */
public interface Aliasable {
	String name();

	/**
	 * @return the explicit alias, or null when none was given
	 */
	String aliasing();
}
