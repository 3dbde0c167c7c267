package oracle.dbtools.common.pools;

import oracle.dbtools.common.util.NullOrEmpty;

/**
 * Describes where and as whom a pool connects.
 */
public final class ConnectionDescriptor {
	private final String url;
	private final String user;

	public ConnectionDescriptor(String url, String user) {
		this.url = url;
		this.user = user;
	}

	/**
	 * The schema metadata of a pool belongs to the user it connects as, so it can be looked up
	 * only when the descriptor names that user.
	 */
	public boolean supportsMetadataLookup() {
		return !NullOrEmpty.nullOrEmpty(user);
	}

	@Override
	public String toString() {
		return user + "@" + url;
	}
}
