package oracle.dbtools.raptor.datatypes;

/**
 * A database data type that a column, argument or parameter carries in place of a plain Java
 * type.
 */
public interface DataType {
}
