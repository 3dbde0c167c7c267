package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.aliasing.AliasProvider;
import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Specialized {@link JDBCObjectGeneratorMetadata} for relational tabular
 * Oracle database objects.
 * 
 */
public class JDBCTabularGeneratorMetadata extends JDBCObjectGeneratorMetadata {

	/**
	 * specialized metadata for the table columns of this Oracle database
	 * relational tabular object.
	 * 
	 */
	public static class Column implements JDBCObjectGeneratorMember {

		/**
		 * @return a new Builder for {@link Column}s
		 */
		public static Builder builder() {
			// Both flags start false, so a newly built column is updatable until virtual or
			// generatedIdentity is set.
			return new Builder(JDBCObjectGeneratorMemberImpl.builder(), false, false);
		}
		
		/**
		 * builder implements the modify-build pattern for
		 * {@link JDBCTabularGeneratorMetadata.Column}.
		 * 
		 */
		public static class Builder implements JDBCObjectGeneratorMember.Builder {

			/**
			 * constructor to produce an instance of
			 * {@link JDBCTabularGeneratorMetadata.Column}.
			 * 
			 * @param member
			 *            the implementation of
			 *            {@link JDBCObjectGeneratorMember} to use.
			 * @param virtual
			 *            whether this table column reference a computed virtual column.
			 * @param generatedIdentity
			 *            whether this table column is identity-generated.
			 */		
			protected Builder(final JDBCObjectGeneratorMember.Builder member, final boolean virtual, final boolean generatedIdentity) {
				this.member = member;
				this.virtual = virtual;
				this.generatedIdentity = generatedIdentity;
			}
			
			@Override
			public Builder aliasing(final String aliasing) {
				member.aliasing(aliasing);
				return this;
			}

			@Override
			public Column build() {
				// The flags are read at build time, so calls made after construction of this
				// builder still apply.
				return new Column(member.build(), virtual, generatedIdentity);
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

			/**
			 * @param virtual
			 *            if this table column corresponds to a computed virtual column.
			 * @return <code>this</code>
			 */
			public Builder virtual(final boolean virtual) {
				this.virtual = virtual;
				return this;
			}

			/**
			 * @param generatedIdentity
			 *            if this table column is identity-generated.
			 * @return <code>this</code>
			 */
			public Builder generatedIdentity(final boolean generatedIdentity) {
				this.generatedIdentity = generatedIdentity;
				return this;
			}

			private final JDBCObjectGeneratorMember.Builder member;
			private boolean virtual;
			private boolean generatedIdentity;
			
		}
		
		/**
		 * constructor to produce an instance of
		 * {@link JDBCTabularGeneratorMetadata.Column}.
		 * 
		 * @param member
		 *            the implementation of {@link JDBCObjectGeneratorMember} to
		 *            use.
		 * @param virtual
		 *            whether this table column reference a computed virtual column.
		 * @param generatedIdentity
		 *            whether this table column is identity-generated.
		 */
		protected Column(final JDBCObjectGeneratorMember member, final boolean virtual, final boolean generatedIdentity) {
			this.member = member;
			this.virtual = virtual;
			this.generatedIdentity = generatedIdentity;
		}

		@Override
		public String aliasing() {
			return member.aliasing();
		}

		@Override
		public DataType datatype() {
			return member.datatype();
		}
		
		/**
		 * @return if this table column corresponds to a computed virtual column (i.e. with an expression)
		 */
		public boolean virtual() {
			return virtual;
		}
		
		/**
		 * @return if this table column is identity-generated.
		 */
		public boolean generatedIdentity() {
			return generatedIdentity;
		}
		
		/**
		 * destructive in-place modifier to remove the generated identity flag.
		 */
		public void removeGeneratedIdentity() {
			// This is the only mutable state of a Column. Because equals and hashCode use only the
			// name, flipping it in place does not break membership in the sets that hold this
			// column.
			this.generatedIdentity = false;
		}
		
		@Override
		public boolean updatable() {
			// virtual-columns aren't updatable or generated identities aren't updatable
			return !virtual() && !generatedIdentity();
		}

		@Override
		public boolean equals(final Object obj) {
			// uniqueness determined by the column name.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// This is an exact class check, so a Column subclass instance never equals a plain
			// Column, even when the names match.
			if (getClass() != obj.getClass())
				return false;
			
			final Column other = (Column) obj;
			// Alias, type and flags are ignored: two columns with the same name are equal and
			// collapse to one entry in a set.
			if (name() == null) {
				if (other.name() != null)
					return false;
			} else if (!name().equals(other.name()))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Example: a null name gives 31 * 1 + 0 = 31.
			result = prime * result + ((name() == null) ? 0 : name().hashCode());
			return result;
		}

		@Override
		public final Builder modify() {
			// The current generatedIdentity value is carried over, including a flag cleared by
			// removeGeneratedIdentity.
			return new Builder(member.modify(), virtual, generatedIdentity);
		}

		@Override
		public String name() {
			return member.name();
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("Column [name=");
			builder.append(name());
			builder.append(", alias=");
			builder.append(aliasing());
			builder.append(", type=");
			builder.append(type());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * @param context
		 *            the context to use to resolve Table Column aliases
		 * @return a text representation of this Column
		 */
		public String toString(final AliasProvider context) {
			final StringBuilder builder = new StringBuilder();
			builder.append("Column [name=");
			builder.append(name());
			builder.append(", alias=");
			// The context must not be null. Passing the owning metadata resolves the alias through
			// the column aliasing map.
			builder.append(context.getAlias(this));
			builder.append(", type=");
			builder.append(type());
			builder.append(", virtual=");
			builder.append(virtual());
			builder.append(", generatedIdentity=");
			builder.append(generatedIdentity());
			builder.append("]");
			return builder.toString();
		}

		@Override
		public Class<?> type() {
			return member.type();
		}
		
		private final JDBCObjectGeneratorMember member;
		private final boolean virtual;
		private boolean generatedIdentity;
	}

	protected JDBCTabularGeneratorMetadata(
			final Builder<? extends Builder<?>> builder) {
		super(builder);
		
		columns = builder.columns.build();
		final ImmutableSet.Builder<Column> keyColumns = Immutables.<Column>sets().builder();
		// Key names are matched case-sensitively to column names. A key field with no matching
		// column is dropped without error.
		for (final String key : keyFields()) {
			for (final Column column : columns) {
				if (key.equals(column.name())) {
					keyColumns.add(column);
				}
			}
		}
		this.keyColumns = keyColumns.build();
		// Example: columns {ID, NAME, DATA} with key fields [ID] give key {ID} and non-key {NAME,
		// DATA}. Duality views look for DATA only in the non-key set.
		this.nonKeyColumns = Immutables.<Column>sets().builder(columns).remove(this.keyColumns).build();
		
		// generate the column aliasing automatically; can't override aliasing for columns
		this.columnAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, this.columns);
	}

	/**
	 * @return the precomputed column aliases
	 */
	public Map<String, String> columnAliasing() {
		return columnAliasing;
	}
	
	/**
	 * @return all Oracle relational columns for this Oracle database relational
	 *         table.
	 */
	public Set<Column> columns() {
		return columns;
	}

	@Override
	public boolean editable() {
		// Only VIEW is checked here. Other object types without key columns fall through to the
		// parent rule.
		if (JDBCObjectType.VIEW == objectType() && keyColumns.isEmpty()) {
			// cannot edit/crud a view without a primary key even if writable.
			return false;
		}
		return super.editable();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;

		final JDBCTabularGeneratorMetadata other = (JDBCTabularGeneratorMetadata) obj;

		// Key and non-key sets are derived from columns and key fields, but they are compared as
		// well, so both must be rebuilt the same way on copies.
		if (columns == null) {
			if (other.columns != null)
				return false;
		} else if (!columns.equals(other.columns))
			return false;
		if (keyColumns == null) {
			if (other.keyColumns != null)
				return false;
		} else if (!keyColumns.equals(other.keyColumns))
			return false;
		if (nonKeyColumns == null) {
			if (other.nonKeyColumns != null)
				return false;
		} else if (!nonKeyColumns.equals(other.nonKeyColumns))
			return false;

		return true;
	}
	
	@Override
	public String getAlias(final Aliasable aliasable) {
		// if it is in the table columns, use the generated column map, otherwise use the super (which is in the query).
		if (aliasable instanceof Column) {
			final Column col = (Column)aliasable;
			// Membership is by name, so any Column with a matching name receives this table's
			// generated alias, even if it came from elsewhere.
			if (columns.contains(col)) {
				return AliasingGenerator.getAlias(columnAliasing, col.name());
			}
		}
		return super.getAlias(aliasable);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columns == null) ? 0 : columns.hashCode());
		result = prime * result + ((keyColumns == null) ? 0 : keyColumns.hashCode());
		result = prime * result + ((nonKeyColumns == null) ? 0 : nonKeyColumns.hashCode());
		// Uses the same three sets as equals, combined with the parent hash.
		result = prime * result + super.hashCode();
		return result;
	}

	/**
	 * @return all Oracle relational columns that are marked as identifying key
	 *         for this Oracle database relational table.
	 */
	public Set<Column> keyColumns() {
		return keyColumns;
	}

	@Override
	public Iterable<? extends Column> members() {
		return columns();
	}

	@Override
	public Builder<?> modify() {
		return builderForTabular(this);
	}

	/**
	 * @return all Oracle relational columns that are not marked as identifying
	 *         key for this Oracle database relational table.
	 */
	public Set<Column> nonKeyColumns() {
		return nonKeyColumns;
	}

	@Override
	protected StringBuilder toStringDebug(final StringBuilder sb) {
		return super.toStringDebug(sb)
				.append("JDBCTableObjectGeneratorMetadataImpl [")
				.append("metadata=").append(", ")
				.append("columns=").append(colsToString(columns.iterator()));
	}

	private String colsToString(final Iterator<Column> it) {
		// An empty column set prints "[]". Otherwise entries are joined with ", ", as in "[Column
		// [...], Column [...]]".
		if (!it.hasNext()) {
			return "[]";
		}

		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (;;) {
			final Column e = it.next();
			// Passing this makes each column print its alias through getAlias, which resolves it
			// from the column aliasing map.
			sb.append(e.toString(this));
			if (!it.hasNext()) {
				return sb.append(']').toString();
			}
			sb.append(',').append(' ');
		}
	}

	/*
	 * Simplify Builder construction
	 */

	public static <T extends Builder<T>> T builderForTabular() {
		return (T) new Builder<T>();
	}
	
	public static <T extends Builder<T>> T builderForTabular(
			final JDBCObjectGeneratorMetadata metadata) {
		return (T) new Builder<T>(metadata);
	}
	
	public static <T extends Builder<T>> T builderForTabular(
			final JDBCTabularGeneratorMetadata metadata) {
		return (T) new Builder<T>(metadata);
	}

	/**
	 * @return a new Builder for {@link Column}s
	 */
	public static Column.Builder columnBuilder() {
		return Column.builder();
	}
	
	/**
	 * {@link JDBCTabularGeneratorMetadata} sub-classing {@link Builder}.
	 * 
	 * @param <T>
	 *            the type of this build for sub-classes
	 */
	public static class Builder<T extends Builder<T>> extends
			JDBCObjectGeneratorMetadata.Builder<T> {

		protected Builder() {
		}

		protected Builder(
				final JDBCObjectGeneratorMetadata metadata) {
			// Unlike the tabular overload, this does not copy columns. Overload choice follows the
			// static type, so tabular metadata passed as JDBCObjectGeneratorMetadata starts with
			// no columns.
			super(metadata);
		}

		protected Builder(
				final JDBCTabularGeneratorMetadata metadata) {
			super(metadata);
			columns(metadata.columns());
		}

		@Override
		public JDBCTabularGeneratorMetadata build() {
			return new JDBCTabularGeneratorMetadata(
					this);
		}

		/**
		 * @param column
		 *            a generation context column to add to the collection of
		 *            columns for this metadata
		 * @return this
		 */
		public T column(final Column column) {
			columns.add(column);
			return (T) this;
		}

		/**
		 * @param name
		 *            a column name
		 * @param type
		 *            a type for commonly-used datatype literals
		 * @deprecated
		 * @return this
		 */
		@Deprecated
		public T column(final String name, final Class<?> type) {
			// The column is built with both flags false, so it is updatable.
			return column(Column.builder().name(name).type(type).build());
		}

		/**
		 * @param columns
		 *            a collection of generation context columns to add to the
		 *            collection of columns for this metadata
		 * @return this
		 */
		public T columns(final Iterable<Column> columns) {
			this.columns.add(columns);
			return (T)this;
		}

		/*
		 * Common
		 */
		
		private final ImmutableSet.Builder<Column> columns = Immutables.sets().builder();
	}

	private final Map<String, String> columnAliasing;
	private final Set<Column> columns;
	/**
	 * Transient fields are excluded from Java serialization. They can be rebuilt from columns and
	 * the key fields.
	 */
	private final transient Set<Column> keyColumns;
	private final transient Set<Column> nonKeyColumns;
}
