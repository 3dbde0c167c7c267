package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The messages of the common module, held in the DbCommonMessages bundle beside this class.
 */
public final class DbCommonMessages {
	private static final String BUNDLE = DbCommonMessages.class.getName();

	private DbCommonMessages() {
	}

	/**
	 * @return the message of the bundle key, formatted with the arguments when translated.
	 */
	public static Translatable from(String messageId, Object... arguments) {
		return locale -> new MessageFormat(ResourceBundle.getBundle(BUNDLE, locale)
				.getString(messageId), locale).format(arguments);
	}
}
