package oracle.dbtools.rest.resource.objects.jdbc;

/**
 * The kinds of enabled database objects that have tabular metadata, named as the enabled objects'
 * type column names them.
 */
public enum JDBCObjectType {
    TABLE,
    VIEW,
    DUALITY_VIEW,
}
