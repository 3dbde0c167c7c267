package oracle.dbtools.rest.resource.generator;

/**
 * The resource generators built into the server, named by their source types.
 */
public final class BuiltInResourceGenerators {
    private static final String OBJECT_PREFIX = "object/";

    private BuiltInResourceGenerators() {
    }

    /**
     * @return whether the source type, such as object/item or object/action;type=delete, names a
     *         generator for an enabled database object
     */
    public static boolean isObjectGenerator(final String sourceType) {
        return sourceType != null && sourceType.startsWith(OBJECT_PREFIX);
    }
}
