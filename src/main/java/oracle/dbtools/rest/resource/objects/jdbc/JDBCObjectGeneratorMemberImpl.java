package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * The value implementation of {@link JDBCObjectGeneratorMember}; a plain member is updatable.
 */
public record JDBCObjectGeneratorMemberImpl(String name, String aliasing, Class<?> type, DataType datatype)
    implements JDBCObjectGeneratorMember {

    public static JDBCObjectGeneratorMember.Builder builder() {
        return new Builder();
    }

    @Override
    public boolean updatable() {
        return true;
    }

    @Override
    public JDBCObjectGeneratorMember.Builder modify() {
        return new Builder().name(name).aliasing(aliasing).type(type).type(datatype);
    }

    private static final class Builder implements JDBCObjectGeneratorMember.Builder {
        private String name;
        private String aliasing;
        private Class<?> type;
        private DataType datatype;

        @Override
        public Builder aliasing(final String aliasing) {
            this.aliasing = aliasing;
            return this;
        }

        @Override
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder type(final Class<?> type) {
            this.type = type;
            return this;
        }

        @Override
        public Builder type(final DataType datatype) {
            this.datatype = datatype;
            return this;
        }

        @Override
        public JDBCObjectGeneratorMember build() {
            return new JDBCObjectGeneratorMemberImpl(name, aliasing, type, datatype);
        }
    }
}
