/*
 * Describes a JSON duality view as tabular metadata and picks out its DATA column and the
 * parameter bound to it. The constructor first lets the tabular superclass build the column sets,
 * then searches the non-key columns for DATA and the parameters for an IN or INOUT one of that
 * name. The builder marks new or converted metadata as DUALITY_VIEW, and statement generation goes
 * to the shared DualityViewStatements instance.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.object.DualityViewStatements;
import oracle.dbtools.rest.resource.generator.object.ObjectStatementGenerator;

/**
 * Specialized {@link JDBCTabularGeneratorMetadata} for Duality View objects.<br>
 * <br>
 * JSON Duality Views are represented as a single-column JSON columns named
 * {@code DATA} along with two other key columns {@code OBJECT_RESID} and
 * {@code OBJECT_ETAG}.
 * 
 */
public class JDBCDualityViewGeneratorMetadata extends JDBCTabularGeneratorMetadata {

	public static final String OBJ_ID_COLUMN = "OBJECT_RESID";
	public static final String OBJ_ETAG_COLUMN = "OBJECT_ETAG";
	public static final String DATA_COLUMN_NAME = "DATA";
	
	private final transient ResourceGeneratorParameter impliedRootParameter;
	private final transient Column dataColumn;

	protected JDBCDualityViewGeneratorMetadata(final Builder<? extends Builder<?>> builder) {
		super(builder);
		Column dataColumn = null;
		// nonKeyColumns is built by the superclass constructor from the key fields, so DATA is
		// found only when it is not declared as a key field.
		for (final Column column : nonKeyColumns()) {
			if (DATA_COLUMN_NAME.equals(column.name()) ){
				dataColumn = column;
				break;
			}
		}
		this.dataColumn = dataColumn;
		// A non-key DATA column is a precondition: without one, dataColumn stays null and this
		// call throws NullPointerException.
		final String dataColumnName = dataColumn.name();
		ResourceGeneratorParameter impliedRootParameter = null;

		// the implied root parameter is an IN/INOUT parameter bound to the DATA column
		for (final ResourceGeneratorParameter parameter : parameters()) {
			final ParameterAccess access = parameter.access();
			if ((ParameterAccess.IN == access || ParameterAccess.INOUT == access) && dataColumnName.equals(parameter.name())) {
				impliedRootParameter = parameter;
				break;
			}
		}
		// Stays null when no IN or INOUT parameter is named DATA; OUT parameters are skipped.
		this.impliedRootParameter = impliedRootParameter;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		// Equality rests on the superclass alone, since both cached fields are derived from state
		// the superclass already compares.
		if (!super.equals(obj)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Yields 31 + super.hashCode(); for example, a superclass hash of 10 gives 41.
		result = prime * result + super.hashCode();
		return result;
	}

	@Override
	public ResourceGeneratorParameter impliedRootParameter() {
		return impliedRootParameter;
	}

	/**
	 * @return the "column" with the name "DATA"
	 */
	public Column dataColumn() {
		return dataColumn;
	}

	@Override
	public Builder<?> modify() {
		// The static type picks the duality-view overload, so the copying builder does not run
		// initializeBuilder again.
		return builderForDualityView(this);
	}

	@Override
	public ObjectStatementGenerator objectStatementGenerator() {
		return DualityViewStatements.INSTANCE;
	}

	@Override
	protected StringBuilder toStringDebug(final StringBuilder sb) {
		return super.toStringDebug(sb);
	}

	/*
	 * Simplify Builder construction
	 */
	
	public static <T extends Builder<T>> T builderForDualityView() {
		return (T) new Builder<T>();
	}

	public static <T extends Builder<T>> T builderForDualityView(
			final JDBCTabularGeneratorMetadata metadata) {
		return (T) new Builder<T>(metadata);
	}

	public static <T extends Builder<T>> T builderForDualityView(
			final JDBCDualityViewGeneratorMetadata metadata) {
		return (T) new Builder<T>(metadata);
	}

	/*
	 * Builder implementations
	 */
	
	/**
	 * {@link JDBCTabularGeneratorMetadata} sub-classing {@link Builder}.
	 * 
	 * @param <T>
	 *            the type of this build for sub-classes
	 */
	public static class Builder<T extends Builder<T>> extends
			JDBCTabularGeneratorMetadata.Builder<T> {

		protected Builder() {
			initializeBuilder();
		}

		protected Builder(
				final JDBCObjectGeneratorMetadata metadata) {
			super(metadata);
			initializeBuilder();
		}

		protected Builder(
				final JDBCTabularGeneratorMetadata metadata) {
			super(metadata);
			initializeBuilder();
		}
		
		protected Builder(
				final JDBCDualityViewGeneratorMetadata metadata) {
			// Unlike the other constructors, this one does not reset the object type and keeps
			// whatever super(metadata) takes from the source.
			super(metadata);
		}

		@Override
		public JDBCDualityViewGeneratorMetadata build() {
			return new JDBCDualityViewGeneratorMetadata(
					this);
		}

		private void initializeBuilder() {
			// Runs after super(metadata), so it replaces any object type copied from tabular or
			// object metadata.
			objectType(JDBCObjectType.DUALITY_VIEW);
		}
	}
}
