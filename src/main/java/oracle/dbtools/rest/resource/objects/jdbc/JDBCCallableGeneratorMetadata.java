package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Specialized {@link JDBCObjectGeneratorMetadata} for a procedure or function, alone or in a
 * package, with its arguments in call order. A function's return value is its first argument,
 * bound as {@link BindingMode#RETURN}.
 */
public class JDBCCallableGeneratorMetadata extends JDBCObjectGeneratorMetadata {

    /**
     * An argument of the procedure or function, with its direction and binding mode.
     */
    public record Argument(JDBCObjectGeneratorMember member, ParameterAccess direction, BindingMode bindingMode)
        implements JDBCObjectGeneratorMember {

        /**
         * @return a new Builder for an IN argument bound by position
         */
        public static Builder builder() {
            return new Builder(JDBCObjectGeneratorMemberImpl.builder(), ParameterAccess.IN, BindingMode.POSITIONAL);
        }

        @Override
        public String name() {
            return member.name();
        }

        @Override
        public String aliasing() {
            return member.aliasing();
        }

        @Override
        public Class<?> type() {
            return member.type();
        }

        @Override
        public DataType datatype() {
            return member.datatype();
        }

        /**
         * @return whether the caller passes a value in
         */
        @Override
        public boolean updatable() {
            return direction != ParameterAccess.OUT;
        }

        @Override
        public Builder modify() {
            return new Builder(member.modify(), direction, bindingMode);
        }

        /**
         * Builds an {@link Argument}.
         */
        public static final class Builder implements JDBCObjectGeneratorMember.Builder {
            private final JDBCObjectGeneratorMember.Builder member;
            private ParameterAccess direction;
            private BindingMode bindingMode;

            private Builder(final JDBCObjectGeneratorMember.Builder member, final ParameterAccess direction,
                            final BindingMode bindingMode) {
                this.member = member;
                this.direction = direction;
                this.bindingMode = bindingMode;
            }

            @Override
            public Builder aliasing(final String aliasing) {
                member.aliasing(aliasing);
                return this;
            }

            @Override
            public Builder name(final String name) {
                member.name(name);
                return this;
            }

            @Override
            public Builder type(final Class<?> type) {
                member.type(type);
                return this;
            }

            @Override
            public Builder type(final DataType datatype) {
                member.type(datatype);
                return this;
            }

            public Builder direction(final ParameterAccess direction) {
                this.direction = direction;
                return this;
            }

            public Builder bindingMode(final BindingMode bindingMode) {
                this.bindingMode = bindingMode;
                return this;
            }

            @Override
            public Argument build() {
                return new Argument(member.build(), direction, bindingMode);
            }
        }
    }

    protected JDBCCallableGeneratorMetadata(final Builder<? extends Builder<?>> builder) {
        super(builder);
        this.objectCall = builder.objectCall;
        this.arguments = List.copyOf(builder.arguments);
    }

    /**
     * @return the procedure or function within the package named by the object name, or null
     *         when the object itself is called
     */
    public String objectCall() {
        return objectCall;
    }

    /**
     * @return the arguments in call order
     */
    public List<Argument> arguments() {
        return arguments;
    }

    @Override
    public List<Argument> members() {
        return arguments;
    }

    @Override
    public Builder<?> modify() {
        return new Builder<>(this);
    }

    public static <T extends Builder<T>> T builderForCallable() {
        return (T) new Builder<T>();
    }

    /**
     * {@link JDBCCallableGeneratorMetadata} sub-classing {@link Builder}.
     *
     * @param <T>
     *            the type of this builder for sub-classes
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> extends JDBCObjectGeneratorMetadata.Builder<T> {
        private String objectCall;
        private final List<Argument> arguments = new ArrayList<>();

        protected Builder() {
        }

        protected Builder(final JDBCCallableGeneratorMetadata metadata) {
            super(metadata);
            this.objectCall = metadata.objectCall;
            this.arguments.addAll(metadata.arguments);
        }

        public T objectCall(final String objectCall) {
            this.objectCall = objectCall;
            return (T)this;
        }

        /**
         * Adds the next argument in call order.
         */
        public T argument(final Argument argument) {
            arguments.add(argument);
            return (T)this;
        }

        @Override
        public JDBCCallableGeneratorMetadata build() {
            return new JDBCCallableGeneratorMetadata(this);
        }
    }

    private final String objectCall;
    private final List<Argument> arguments;
}
