package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * A message whose text is looked up in the language of a locale.
 */
public interface Translatable {
	/**
	 * @return the text of the message in the locale's language.
	 */
	String toString(Locale locale);
}
