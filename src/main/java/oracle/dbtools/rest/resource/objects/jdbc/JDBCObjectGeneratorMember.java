package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A member of a database object, such as a column or an argument, with its type.
 */
public interface JDBCObjectGeneratorMember extends Aliasable {
    /**
     * @return the Java type of the member's values
     */
    Class<?> type();

    /**
     * @return the member's data type, or null when its Java type is enough
     */
    DataType datatype();

    /**
     * @return whether clients may supply the member's value
     */
    boolean updatable();

    Builder modify();

    /**
     * Builds a {@link JDBCObjectGeneratorMember}.
     */
    interface Builder {
        Builder aliasing(String aliasing);

        Builder name(String name);

        Builder type(Class<?> type);

        Builder type(DataType datatype);

        JDBCObjectGeneratorMember build();
    }
}
