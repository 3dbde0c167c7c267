/*
 * Holds a parameter's name, kind, access, alias, Java type and data type as record components,
 * with a mutable builder for making and copying them. builder starts with every field null; modify
 * fills a fresh builder from this record's components, so changing the copy leaves this record as
 * it is. build takes the fields as they stand, with no checks, so unset fields stay null.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * The value implementation of {@link ResourceGeneratorParameter}.
 */
public record ResourceGeneratorParameterImpl(String name, Kind kind, ParameterAccess access, String aliasing,
                                             Class<?> type, DataType datatype) implements ResourceGeneratorParameter {

    public static ResourceGeneratorParameter.Builder builder() {
        return new Builder();
    }

    @Override
    public ResourceGeneratorParameter.Builder modify() {
        // Both type overloads are called: type(type) sets the Java type and type(datatype) the
        // data type, so neither is lost in the copy.
        return new Builder().name(name).kind(kind).access(access).aliasing(aliasing).type(type).type(datatype);
    }

    /**
     * Private, so callers reach it only as the interface type, through builder or modify.
     */
    private static final class Builder implements ResourceGeneratorParameter.Builder {
        private String name;
        private Kind kind;
        private ParameterAccess access;
        private String aliasing;
        private Class<?> type;
        private DataType datatype;

        @Override
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder kind(final Kind kind) {
            this.kind = kind;
            return this;
        }

        @Override
        public Builder access(final ParameterAccess access) {
            this.access = access;
            return this;
        }

        @Override
        public Builder aliasing(final String aliasing) {
            this.aliasing = aliasing;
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
        public ResourceGeneratorParameter build() {
            return new ResourceGeneratorParameterImpl(name, kind, access, aliasing, type, datatype);
        }
    }
}
