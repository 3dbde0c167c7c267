package oracle.dbtools.common.version;

/**
 * Facts about the program's version.
 */
public enum Version {
	INSTANCE;

	/**
	 * @return the short name of the program, used in names of files and folders.
	 */
	public String getProductAbbreviation() {
		return "dbtools";
	}
}
