package oracle.dbtools.common.stmt;

/**
 * The direction in which a bind parameter passes a value.
 */
public enum ParameterAccess {
	IN, OUT, INOUT,
}
