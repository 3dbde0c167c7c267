package oracle.dbtools.common.wallet;

/**
 * The user name and password a pool connects to its database service with.
 */
public final class ServiceCredentials {
	private final String username;
	private final String password;

	public ServiceCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String password() {
		return password;
	}

	public String username() {
		return username;
	}
}
