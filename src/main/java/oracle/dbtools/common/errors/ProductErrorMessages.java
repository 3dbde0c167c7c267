package oracle.dbtools.common.errors;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * Builds {@link ProductErrorMessage}s from the message bundle named after an errors class, in
 * which each message is keyed by its number.
 */
public final class ProductErrorMessages {
	private ProductErrorMessages() {
	}

	public static Builder from(final Class<?> errors, final int code) {
		return new Builder(errors, code);
	}

	/**
	 * Fills the arguments of one message.
	 */
	public static final class Builder {
		private final Class<?> errors;
		private final int code;
		private Object[] arguments = {};

		private Builder(final Class<?> errors, final int code) {
			this.errors = errors;
			this.code = code;
		}

		/**
		 * @param arguments
		 *            the values for the message's {0}, {1}, ... in order
		 */
		public Builder cause(final Object... arguments) {
			this.arguments = arguments;
			return this;
		}

		public ProductErrorMessage build() {
			final String pattern = ResourceBundle.getBundle(errors.getName()).getString(String.valueOf(code));
			return new ProductErrorMessage(code, MessageFormat.format(pattern, arguments));
		}
	}
}
