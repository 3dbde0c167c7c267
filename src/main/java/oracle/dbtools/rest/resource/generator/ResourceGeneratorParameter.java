package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A parameter of a generated resource's statement. Its name is the bind it fills: quoted, as
 * {@code "Empno"}, it is matched exactly, otherwise in upper case.
 */
public interface ResourceGeneratorParameter {
    /**
     * Where a parameter's value comes from.
     */
    enum Kind {
        /** the request's URI: its route or query parameters */
        URI,
    }

    String name();

    ParameterAccess access();

    /**
     * @return the name the client uses for the value, or null to derive it from the name
     */
    String aliasing();

    /**
     * @return the Java type of the value, or null when a {@link DataType} is given instead
     */
    Class<?> type();

    Builder modify();

    /**
     * Builds a {@link ResourceGeneratorParameter}.
     */
    interface Builder {
        Builder name(String name);

        Builder kind(Kind kind);

        Builder access(ParameterAccess access);

        Builder aliasing(String aliasing);

        Builder type(Class<?> type);

        Builder type(DataType datatype);

        ResourceGeneratorParameter build();
    }
}
