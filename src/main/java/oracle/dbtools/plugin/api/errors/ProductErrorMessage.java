package oracle.dbtools.plugin.api.errors;

/**
 * A numbered product error message with its arguments filled in.
 */
public final class ProductErrorMessage {
	private final int code;
	private final String message;

	public ProductErrorMessage(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	public String message() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
