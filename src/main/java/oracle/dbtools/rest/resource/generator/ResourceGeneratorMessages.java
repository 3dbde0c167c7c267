package oracle.dbtools.rest.resource.generator;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The resource generators' messages, from ResourceGeneratorMessages.properties beside this class.
 */
public final class ResourceGeneratorMessages {
    private ResourceGeneratorMessages() {
    }

    /**
     * @return the message of the key with its {0}, {1}, ... filled from the arguments
     */
    public static String from(final String key, final Object... arguments) {
        final ResourceBundle bundle = ResourceBundle.getBundle(ResourceGeneratorMessages.class.getName());
        return MessageFormat.format(bundle.getString(key), arguments);
    }
}
