package oracle.dbtools.raptor.datatypes;

/**
 * How an argument of a procedure or function is bound in a call.
 */
public enum BindingMode {
    /** bound in the argument list, by position */
    POSITIONAL,
    /** the return value of a function */
    RETURN,
}
