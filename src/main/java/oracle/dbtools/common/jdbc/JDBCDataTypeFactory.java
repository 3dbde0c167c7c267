package oracle.dbtools.common.jdbc;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.RowId;
import java.sql.Struct;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.Locale;

import oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMember;

/**
 * Gives described columns the Java type that holds values of their Oracle data type.
 */
public final class JDBCDataTypeFactory {
	private static final JDBCDataTypeFactory INSTANCE = new JDBCDataTypeFactory();

	private JDBCDataTypeFactory() {
	}

	public static JDBCDataTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the Java type for the Oracle type name, such as NUMBER or TIMESTAMP(6) WITH TIME ZONE.
	 * A user-defined type is typed by its type code from the dictionary: a COLLECTION as an
	 * {@link Array}, an OBJECT as a {@link Struct}. Precision, scale and lengths do not change the
	 * Java type; an unknown type is an {@link Object}.
	 */
	public void applyColumnDataType(final Connection conn, final JDBCObjectGeneratorMember.Builder column,
			final String dataType, final String dataTypeOwner, final String dataTypeCode, final Integer dataPrecision,
			final Integer dataScale, final Integer dataCharLength, final String dataCharUsed) {
		column.type(javaType(dataType == null ? "" : dataType.toUpperCase(Locale.ROOT), dataTypeCode));
	}

	private static Class<?> javaType(final String dataType, final String dataTypeCode) {
		if ("COLLECTION".equals(dataTypeCode)) {
			return Array.class;
		} else if ("OBJECT".equals(dataTypeCode)) {
			return Struct.class;
		} else if (dataType.startsWith("TIMESTAMP")) {
			return dataType.endsWith(" WITH TIME ZONE") ? OffsetDateTime.class : Timestamp.class;
		}
		switch (dataType) {
		case "NUMBER":
		case "FLOAT":
		case "INTEGER":
			return BigDecimal.class;
		case "BINARY_FLOAT":
			return Float.class;
		case "BINARY_DOUBLE":
			return Double.class;
		case "VARCHAR2":
		case "NVARCHAR2":
		case "CHAR":
		case "NCHAR":
		case "LONG":
		case "JSON":
			return String.class;
		case "ROWID":
		case "UROWID":
			return RowId.class;
		case "CLOB":
		case "NCLOB":
			return Clob.class;
		case "BLOB":
			return Blob.class;
		case "RAW":
		case "LONG RAW":
			return byte[].class;
		case "DATE":
			return Timestamp.class;
		case "BOOLEAN":
			return Boolean.class;
		default:
			return Object.class;
		}
	}
}
