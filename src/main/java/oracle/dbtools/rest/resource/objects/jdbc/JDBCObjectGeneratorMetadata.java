package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.common.aliasing.AliasProvider;
import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.object.ObjectGenericStatements;
import oracle.dbtools.rest.resource.generator.object.ObjectStatementGenerator;

/**
 * Metadata of a resource generated for an enabled database object: the object, its route and
 * source type, its key and ignored fields, and the statement generated for it with its
 * parameters. Instances are unchangeable; {@link #modify()} starts a changed copy.
 */
public abstract class JDBCObjectGeneratorMetadata implements JDBCResourceGeneratorMetadata, AliasProvider {

    protected JDBCObjectGeneratorMetadata(final Builder<? extends Builder<?>> builder) {
        this.pattern = builder.pattern;
        this.sourceType = builder.sourceType;
        this.pagination = builder.pagination;
        this.editable = builder.editable;
        this.hasMetadata = builder.hasMetadata;
        this.objectName = builder.objectName;
        this.aliasing = builder.aliasing;
        this.objectType = builder.objectType;
        this.keyFields = builder.keyFields.build();
        this.ignoredFields = builder.ignoredFields.build();
        this.includeKeyFields = builder.includeKeyFields;
        this.content = builder.content;
        this.parameters = List.copyOf(builder.parameters.values());
    }

    public RoutePattern pattern() {
        return pattern;
    }

    public String sourceType() {
        return sourceType;
    }

    @Override
    public boolean editable() {
        return editable;
    }

    @Override
    public boolean hasMetadata() {
        return hasMetadata;
    }

    public String objectName() {
        return objectName;
    }

    public JDBCObjectType objectType() {
        return objectType;
    }

    @Override
    public Set<String> keyFields() {
        return keyFields;
    }

    @Override
    public Set<String> ignoredFields() {
        return ignoredFields;
    }

    @Override
    public boolean includeKeyFields() {
        return includeKeyFields;
    }

    @Override
    public String content() {
        return content;
    }

    @Override
    public Collection<ResourceGeneratorParameter> parameters() {
        return parameters;
    }

    /**
     * @return the parameter that takes the request body as a whole; a plain object has none
     */
    public ResourceGeneratorParameter impliedRootParameter() {
        return null;
    }

    public ObjectStatementGenerator objectStatementGenerator() {
        return ObjectGenericStatements.INSTANCE;
    }

    /**
     * @return the object's columns or arguments
     */
    public abstract Iterable<? extends JDBCObjectGeneratorMember> members();

    public abstract Builder<?> modify();

    /**
     * @return the explicit alias, else the alias derived from the name
     */
    @Override
    public String getAlias(final Aliasable aliasable) {
        return aliasable.aliasing() != null ? aliasable.aliasing() : AliasingGenerator.NAME2ALIASING.apply(aliasable.name());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final JDBCObjectGeneratorMetadata other = (JDBCObjectGeneratorMetadata)obj;
        return pagination == other.pagination && editable == other.editable && hasMetadata == other.hasMetadata
               && includeKeyFields == other.includeKeyFields && objectType == other.objectType
               && Objects.equals(pattern, other.pattern) && Objects.equals(sourceType, other.sourceType)
               && Objects.equals(objectName, other.objectName) && Objects.equals(aliasing, other.aliasing)
               && keyFields.equals(other.keyFields) && ignoredFields.equals(other.ignoredFields)
               && Objects.equals(content, other.content) && parameters.equals(other.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern, sourceType, pagination, editable, hasMetadata, objectName, aliasing, objectType,
                            keyFields, ignoredFields, includeKeyFields, content, parameters);
    }

    protected StringBuilder toStringDebug(final StringBuilder sb) {
        return sb.append("JDBCObjectGeneratorMetadata [objectName=").append(objectName)
                 .append(", objectType=").append(objectType)
                 .append(", sourceType=").append(sourceType)
                 .append(", pattern=").append(pattern)
                 .append(", keyFields=").append(keyFields)
                 .append(", content=").append(content)
                 .append(", parameters=").append(parameters).append("] ");
    }

    /**
     * Builds {@link JDBCObjectGeneratorMetadata}; key and ignored fields add up over calls, and a
     * parameter replaces an earlier one of the same name.
     *
     * @param <T>
     *            the type of this builder for sub-classes
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {

        protected Builder() {
        }

        protected Builder(final JDBCObjectGeneratorMetadata metadata) {
            this.pattern = metadata.pattern;
            this.sourceType = metadata.sourceType;
            this.pagination = metadata.pagination;
            this.editable = metadata.editable;
            this.hasMetadata = metadata.hasMetadata;
            this.objectName = metadata.objectName;
            this.aliasing = metadata.aliasing;
            this.objectType = metadata.objectType;
            this.keyFields.add(metadata.keyFields);
            this.ignoredFields.add(metadata.ignoredFields);
            this.includeKeyFields = metadata.includeKeyFields;
            this.content = metadata.content;
            add(metadata.parameters);
        }

        public abstract JDBCObjectGeneratorMetadata build();

        public T pattern(final RoutePattern pattern) {
            this.pattern = pattern;
            return (T)this;
        }

        public T sourceType(final String sourceType) {
            this.sourceType = sourceType;
            return (T)this;
        }

        /**
         * @param pagination
         *            the number of items on a page of the collection
         */
        public T pagination(final int pagination) {
            this.pagination = pagination;
            return (T)this;
        }

        public T editable(final boolean editable) {
            this.editable = editable;
            return (T)this;
        }

        public T hasMetadata(final boolean hasMetadata) {
            this.hasMetadata = hasMetadata;
            return (T)this;
        }

        public T objectName(final String objectName) {
            this.objectName = objectName;
            return (T)this;
        }

        public T aliasing(final String aliasing) {
            this.aliasing = aliasing;
            return (T)this;
        }

        public T objectType(final JDBCObjectType objectType) {
            this.objectType = objectType;
            return (T)this;
        }

        public T keyFields(final Iterable<String> keyFields) {
            this.keyFields.add(keyFields);
            return (T)this;
        }

        public T ignoredFields(final Iterable<String> ignoredFields) {
            this.ignoredFields.add(ignoredFields);
            return (T)this;
        }

        public T includeKeyFields(final boolean includeKeyFields) {
            this.includeKeyFields = includeKeyFields;
            return (T)this;
        }

        /**
         * @param content
         *            the statement text
         */
        public T content(final String content) {
            this.content = content;
            return (T)this;
        }

        public T add(final ResourceGeneratorParameter parameter) {
            parameters.put(parameter.name(), parameter);
            return (T)this;
        }

        public T add(final Iterable<? extends ResourceGeneratorParameter> parameters) {
            parameters.forEach(this::add);
            return (T)this;
        }

        /**
         * Removes the parameter of the name, if any.
         */
        public T remove(final String name) {
            parameters.remove(name);
            return (T)this;
        }

        private RoutePattern pattern;
        private String sourceType;
        private int pagination;
        private boolean editable;
        private boolean hasMetadata;
        private String objectName;
        private String aliasing;
        private JDBCObjectType objectType;
        private final ImmutableSet.Builder<String> keyFields = Immutables.sets().builder();
        private final ImmutableSet.Builder<String> ignoredFields = Immutables.sets().builder();
        private boolean includeKeyFields;
        private String content;
        private final Map<String, ResourceGeneratorParameter> parameters = new LinkedHashMap<>();
    }

    private final RoutePattern pattern;
    private final String sourceType;
    private final int pagination;
    private final boolean editable;
    private final boolean hasMetadata;
    private final String objectName;
    private final String aliasing;
    private final JDBCObjectType objectType;
    private final Set<String> keyFields;
    private final Set<String> ignoredFields;
    private final boolean includeKeyFields;
    private final String content;
    private final List<ResourceGeneratorParameter> parameters;
}
