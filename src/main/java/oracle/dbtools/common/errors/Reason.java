package oracle.dbtools.common.errors;

/**
 * Why a request failed: a reason code and its message.
 */
public final class Reason {
	private final String code;
	private final String message;

	private Reason(final String code, final String message) {
		this.code = code;
		this.message = message;
	}

	public static Reason of(final String code, final String message) {
		return new Reason(code, message);
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
