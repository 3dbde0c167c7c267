/*
 * Builds generator metadata for object-based REST resources by reading an enabled object's column
 * definitions from the Oracle data dictionary over an injected JDBC connection. generatorMetadata
 * runs the chosen-object query and turns each described row into a column with its data type and
 * its key and ignored flags. When the object has exactly the three expected marker columns, it
 * treats the object as a JSON duality view and rewrites the metadata with virtual id, etag and key
 * columns read from a second query. itemParameters then adds route parameters for item, update and
 * delete generators. The three statements are prepared once in the constructor and reused on every
 * call, and each lookup is timed under the object-metadata timing point.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.object.ObjectGenericStatements;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;
import oracle.dbtools.rest.resource.jdbc.JDBCTimingPoints;

/**
 * Registered as an injectable JDBCResource with priority Integer.MAX_VALUE.
 */
@Provides
@Priority(Integer.MAX_VALUE)
public class JDBCTabularResources implements JDBCResource {

    /**
     * Looks up a user-defined type's typecode by owner and type name; getTypeCode runs it once for
     * each described column that has a type owner.
     */
    private final Statement typeCodeStmt;
    /**
     * Lists an enabled object's columns by id. Its SQL is chosen once at construction from the
     * database major version, so identity columns are read only when the server reported version
     * 12 or later.
     */
    private final Statement chosenObject;
    /**
     * Lists the JSON key names and primary key positions of a duality view's root table, bound by
     * view name.
     */
    private final Statement dvKeyStmt;
    /**
     * Shared by every query and by the version check; this class never closes it.
     */
    private final Connection conn;
    private final JDBCStatements jdbc;
    private final ExecutionTimer timer;

    @Inject
    public JDBCTabularResources(@Named("ords") Connection conn,
                                JDBCStatements jdbc,
                                Statements stmts,
                                ExecutionTimers timers) {
        this.conn = conn;
        this.jdbc = jdbc;
        // Built after conn is assigned, because getChosenObject reads the database version through
        // it.
        this.chosenObject = stmts.query()
                                 .append(getChosenObject())
                                 .parameter("id", BigDecimal.class)
                                 .build();
        this.typeCodeStmt = stmts.query()
                                 .append(TYPECODE_STMT)
                                 .parameter("owner", String.class)
                                 .parameter("type_name", String.class)
                                 .build();
        this.dvKeyStmt = stmts.query()
                              .append(DUALITY_VIEW_KEYS)
                              .parameter("view_name", String.class)
                              .build();
        this.timer = timers.timer(JDBCTimingPoints.OBJECT_METADATA);
    }

    @Override
    public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen) {
        // Only object generators yield metadata. object/execute returns null before any query
        // runs, and every other source type falls through to the null at the end.
        String sourceType = chosen.sourceType();
        if (sourceType.equals("object/execute")) {
            // Not sure this is the right place for this, but it's an object generator
            // and it has no extra meta data, so stop here.
            return null;
        } else if (BuiltInResourceGenerators.isObjectGenerator(sourceType)) {
            // The finally block stops this timing on success, on NotFoundException and on
            // translated SQL errors alike.
            ExecutionTiming timing = timer.start();
            try {
                JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();
                Number objectId = chosen.id();
                Map<String, Object> parameters = Immutables.maps()
                                                           .builder()
                                                           .add("id", objectId)
                                                           .build();
                try(BindableQuery query = jdbc.query(conn, chosenObject).bind(parameters);
                    ResultSet rs = query.executeQuery()) {
                    // An id with no enabled object, or an object with no columns, gives no rows
                    // and maps to NotFoundException; otherwise rs is left on the first row for the
                    // loop.
                    boolean finished = !rs.next();
                    if ( finished ) {
                        throw new NotFoundException();
                    }
                    JDBCTabularGeneratorMetadata.Builder<?> metadata = JDBCTabularGeneratorMetadata.builderForTabular();
                    metadata.pattern(chosen.pattern());
                    metadata.sourceType(chosen.sourceType());
                    metadata.pagination(chosen.pagination());
                    metadata.editable(chosen.editable());
                    metadata.hasMetadata(true);
                    // table stays null until the first described row, whose table name, alias and
                    // object type become the object's own values.
                    String table = null;
                    // dvColumnCount counts the duality-view marker columns seen, while i counts
                    // every row, including skipped ones.
                    int dvColumnCount = 0;
                    int i = 0;
                    while( ! finished ) {
                        String name = rs.getString("column_name");
                        String datatype = rs.getString("data_type");
                        boolean isPrimaryKey = rs.getBoolean("is_pk_field");
                        // The identity flags exist only in the version-12 query, so older servers
                        // never mark a column as generated; an identity column with default on
                        // null is also treated as not generated.
                        boolean generatedIdentity = getDatabaseMajorVersion() >= DB_VERSION_WITH_IDENTITY_COLUMN
                                ? rs.getBoolean("identity_column") && !rs.getBoolean("default_on_null") : false;
                        boolean hidden = rs.getBoolean("hidden_column");
                        boolean virtual = rs.getBoolean("virtual_column");
                        // hidden columns are only described when they are part of the primary key
                        columnBlock: {
                            if (hidden) {
                                // The hidden object id and etag columns are counted as markers and
                                // never described, even when they belong to the primary key.
                                if (JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN.equals(name) || JDBCDualityViewGeneratorMetadata.OBJ_ETAG_COLUMN.equals(name)) {
                                    dvColumnCount++;
                                    break columnBlock;
                                }
                                if (!isPrimaryKey) {
                                    break columnBlock;
                                }
                            } else if (JDBCDualityViewGeneratorMetadata.DATA_COLUMN_NAME.equals(name) && "JSON".equals(datatype)) {
                                // A visible JSON column with the data column name is the third
                                // marker, and it is still described as an ordinary column.
                                dvColumnCount++;
                            }
                            if ( table == null ) {
                                table = rs.getString("table_name");
                                String aliasing = rs.getString("aliasing");
                                String objectType = rs.getString("object_type");
                                metadata.objectName(table);
                                metadata.aliasing(aliasing);
                                metadata.objectType(JDBCObjectType.valueOf(objectType));
                            }
                            // Key fields accumulate in column_id order because the query sorts by
                            // column_id.
                            if ( isPrimaryKey ) {
                                metadata.keyFields(Iterables.iterable(name));
                            }
                            // Hidden columns that reach this point are primary key columns; they
                            // stay key fields but are also listed as ignored.
                            if ( hidden ) {
                                metadata.ignoredFields(Iterables.iterable(name));
                            }
                            JDBCTabularGeneratorMetadata.Column.Builder columnBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                                    .name(name)
                                                                                                                    .generatedIdentity(generatedIdentity)
                                                                                                                    .virtual(virtual);
                            String dataTypeOwner = rs.getString("data_type_owner");
                            // Only columns with a non-null data_type_owner cost an extra typecode
                            // query.
                            String dataTypeCode = getTypeCode(dataTypeOwner, datatype);
                            // getIntegerResult keeps SQL NULL as null rather than 0, so the
                            // factory can tell an unset precision, scale or length apart from
                            // zero.
                            Integer dataPrecision = getIntegerResult(rs, "data_precision");
                            Integer dataScale = getIntegerResult(rs, "data_scale");
                            Integer dataCharLength = getIntegerResult(rs, "char_length");
                            String dataCharUsed = rs.getString("char_used");
                            factory.applyColumnDataType(conn,
                                                        columnBuilder,
                                                        datatype,
                                                        dataTypeOwner,
                                                        dataTypeCode,
                                                        dataPrecision,
                                                        dataScale,
                                                        dataCharLength,
                                                        dataCharUsed);
                            metadata.column(columnBuilder.build());
                        }
                        finished = !rs.next();
                        i++;
                    }
                    // Example: a hidden id, a hidden etag and a visible JSON data column give i =
                    // 3 and dvColumnCount = 3, so the object is a duality view. A fourth column of
                    // any kind, even a skipped hidden one, makes i = 4, and the object stays plain
                    // tabular.
                    boolean isDualityView = (i == 3) && (dvColumnCount == 3);
                    if (isDualityView) {
                        // The tabular metadata built so far, including its described data column,
                        // is carried into a duality-view builder before the virtual columns are
                        // added.
                        metadata = JDBCDualityViewGeneratorMetadata.builderForDualityView(metadata.build());
                        String datatype = "VARCHAR2";
                        String dataTypeOwner = null;
                        String dataTypeCode = null;
                        Integer dataPrecision = null;
                        Integer dataScale = null;
                        // Every virtual column added below is typed as VARCHAR2 of 4000 bytes with
                        // no owner or typecode, whatever the real JSON value type is.
                        Integer dataCharLength = 4000;
                        String dataCharUsed = "B";
                        JDBCTabularGeneratorMetadata.Column.Builder objIdBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                               .name(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN)
                                                                                                               .virtual(true);
                        factory.applyColumnDataType(conn,
                                                    objIdBuilder,
                                                    datatype,
                                                    dataTypeOwner,
                                                    dataTypeCode,
                                                    dataPrecision,
                                                    dataScale,
                                                    dataCharLength,
                                                    dataCharUsed);
                        metadata.column(objIdBuilder.build());
                        metadata.ignoredFields(Iterables.iterable(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN));
                        // The etag column uses the literal name $.etag and, like the id column, is
                        // virtual and ignored.
                        JDBCTabularGeneratorMetadata.Column.Builder objEtagBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                                 .name("$.etag")
                                                                                                                 .virtual(true);
                        factory.applyColumnDataType(conn,
                                                    objEtagBuilder,
                                                    datatype,
                                                    dataTypeOwner,
                                                    dataTypeCode,
                                                    dataPrecision,
                                                    dataScale,
                                                    dataCharLength,
                                                    dataCharUsed);
                        metadata.column(objEtagBuilder.build());
                        metadata.ignoredFields(Iterables.iterable("$.etag"));
                        // keyFields counts the returned rows, while keyFieldList places each JSON
                        // key name at index primary_key_pos - 1.
                        int keyFields = 0;
                        ArrayList<String> keyFieldList = new ArrayList<>();
                        // table holds the table_name of the first described row, which is bound as
                        // the duality view's name.
                        Map<String, Object> dvKeysParameters = Immutables.maps()
                                                                         .builder()
                                                                         .add("view_name", table)
                                                                         .build();
                        try (BindableQuery dvKeyQuery = jdbc.query(conn, dvKeyStmt).bind(dvKeysParameters);
                             ResultSet rsDVKeys = dvKeyQuery.executeQuery()) {
                            while (rsDVKeys.next()) {
                                String keyFieldName = rsDVKeys.getString("json_key_name");
                                Integer primaryKeyPos = getIntegerResult(rsDVKeys, "primary_key_pos");
                                if (primaryKeyPos != null) {
                                    // Positions may arrive out of order. Rows at positions 2 then
                                    // 1 give index 1, pad the list to [null] and append to get
                                    // [null, B]; index 0 then fills the null slot to give [A, B].
                                    // When two rows share a position, the first name wins.
                                    int index = primaryKeyPos - 1;
                                    while (index > keyFieldList.size()) {
                                        keyFieldList.add(null);
                                    }
                                    if (index == keyFieldList.size()) {
                                        keyFieldList.add(keyFieldName);
                                    } else {
                                        String previousName = keyFieldList.get(index);
                                        if (previousName == null) {
                                            keyFieldList.set(index, keyFieldName);
                                        }
                                    }
                                }
                                keyFields++;
                            }
                            // Null slots left by gaps in the positions are skipped, so keys are
                            // emitted in position order.
                            for (String keyFieldName : keyFieldList) {
                                if (keyFieldName == null) {
                                    continue;
                                }
                                // Each key becomes a virtual column named $.id. plus the key name,
                                // and that column is both a key field and ignored.
                                String name = "$.id." + keyFieldName;
                                JDBCTabularGeneratorMetadata.Column.Builder keyFieldBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                                          .name(name)
                                                                                                                          .virtual(true);
                                factory.applyColumnDataType(conn,
                                                            keyFieldBuilder,
                                                            datatype,
                                                            dataTypeOwner,
                                                            dataTypeCode,
                                                            dataPrecision,
                                                            dataScale,
                                                            dataCharLength,
                                                            dataCharUsed);
                                metadata.column(keyFieldBuilder.build());
                                metadata.keyFields(Iterables.iterable(name));
                                metadata.ignoredFields(Iterables.iterable(name));
                            }
                        }
                        // When the key query returns no rows, the object id column serves as the
                        // only key.
                        if ( keyFields == 0 ) {
                            metadata.keyFields(Iterables.iterable(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN));
                        }
                    }
                    // itemParameters may add route parameters before the metadata is returned.
                    return itemParameters(metadata.build());
                }
                catch(SQLException e) {
                    // SQL failures from any of the three queries, including those raised inside
                    // getTypeCode, are converted by JDBCServletResponseExceptions.handle.
                    throw JDBCServletResponseExceptions.handle(e);
                }
            }
            finally {
                timing.stop();
            }
        }
        return null;
    }

    /**
     * Returns the metadata unchanged except for item, delete and update generators, which need the
     * row identity in their route.
     */
    private JDBCTabularGeneratorMetadata itemParameters(JDBCTabularGeneratorMetadata metadata) {
        boolean needsParameters = false;
        switch(metadata.sourceType()) {
            case "object/item":
            case "object/action;type=delete":
            case "object/action;type=update":
                needsParameters = true;
                break;
            default:
                needsParameters = false;
        }
        if ( needsParameters ) {
            JDBCTabularGeneratorMetadata.Builder<?> builder = metadata.modify();
            RoutePattern idPattern = metadata.pattern();
            RoutePattern.Builder itemPattern = idPattern.modify()
                                                        .pop();
            // With no key fields, rows are addressed by a single ROWID route parameter of type
            // RowId.
            if ( metadata.keyFields().isEmpty() ) {
                itemPattern.parameter(ROWID);
                builder.add(ResourceGeneratorParameterImpl.builder()
                                                          .name(ROWID)
                                                          .type(RowId.class)
                                                          .build());
            }
            else {
                List<String> keyParameters = new ArrayList<>(metadata.keyFields().size());
                // Each key column gives a parameter named by ObjectGenericStatements.pId, carrying
                // the column's aliasing and type. The names are then passed together to one
                // parameter(null, ...) call in the order keyColumns returns them.
                for ( JDBCTabularGeneratorMetadata.Column column : metadata.keyColumns() ) {
                    String name = ObjectGenericStatements.pId(column);
                    builder.add(ResourceGeneratorParameterImpl.builder()
                                                              .name(name)
                                                              .aliasing(column.aliasing())
                                                              .type(column.type())
                                                              .build());
                    keyParameters.add(name);
                }
                itemPattern.parameter(null, keyParameters);
            }
            // The item pattern replaces the id pattern in the rebuilt metadata.
            builder.pattern(itemPattern.build());
            return builder.build();
        }
        return metadata;
    }

    /**
     * Returns the first matching row's typecode. It returns null without querying when owner or
     * type name is null, and null when no type matches.
     */
    private String getTypeCode(String owner, String typeName) throws SQLException {
        if ( owner == null || typeName == null ) {
            return null;
        }
        Map<String, Object> parameters = Immutables.maps().builder()
                                                          .add("owner",owner)
                                                          .add("type_name", typeName)
                                                          .build();
        try(BindableQuery query = jdbc.query(conn,typeCodeStmt).bind(parameters);
            ResultSet rs = query.executeQuery()) {
            if ( rs.next() ) {
                return rs.getString("typecode");
            }
        }
        return null;
    }

    /**
     * ResultSet.getInt returns 0 for SQL NULL, so getObject is checked first so that null can be
     * returned instead.
     */
    private static Integer getIntegerResult(ResultSet rset, String name) throws SQLException {
        return rset.getObject(name) != null
                ? rset.getInt(name)
                : null;
    }

    /**
     * Called from the constructor. The version-12 query adds identity_column and default_on_null,
     * which generatorMetadata reads only under the same version check.
     */
    private String getChosenObject() {
        return getDatabaseMajorVersion() >= DB_VERSION_WITH_IDENTITY_COLUMN ? CHOSEN_OBJECT : CHOSEN_OBJECT_11;
    }

    /**
     * Any SQLException while reading the metadata yields 0, which selects the older query and
     * turns off identity handling.
     */
    private int getDatabaseMajorVersion() {
        try {
            return conn.getMetaData().getDatabaseMajorVersion();
        } catch (SQLException ex) {
            return 0;
        }
    }

    /**
     * The %s slot holds optional select items placed before is_pk_field. Columns are joined to the
     * object through parsing_object, key membership comes from an outer join on 'P' constraints
     * with nvl giving 0 for non-key columns, and rows are ordered by column_id.
     */
    private static final String CHOSEN_OBJECT_TEMPLATE = "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ t.table_name,        o.object_alias ALIASING,        o.type OBJECT_TYPE,        t.column_name,        t.hidden_column,        t.virtual_column,        t.data_type,        t.data_type_owner,        t.data_precision,        t.data_scale,        t.char_length,        t.char_used,        %s       nvl(ccc.is_pk_field, 0) is_pk_field FROM            ords_metadata.user_ords_enabled_objects o INNER      JOIN user_tab_cols          t ON (t.table_name = o.parsing_object) LEFT OUTER JOIN (         SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ cc.table_name    tname,                cc.column_name   cname,                1 is_pk_field         FROM user_cons_columns   cc,              user_constraints     c         WHERE c.constraint_type = 'P'           AND c.constraint_name = cc.constraint_name           AND c.table_name = cc.table_name     )                                   ccc ON (ccc.tname = t.table_name AND ccc.cname = t.column_name) WHERE o.id = :id ORDER BY t.column_id";
    /**
     * The trailing comma is needed because this text is inserted in the middle of the select list.
     */
    private static final String IDENTITY_COLUMN_METADATA = "t.identity_column, t.default_on_null,";
    private static final String CHOSEN_OBJECT = String.format(CHOSEN_OBJECT_TEMPLATE, IDENTITY_COLUMN_METADATA);
    /**
     * Leaves the slot empty for servers before version 12, whose dictionary views are not queried
     * for identity columns.
     */
    private static final String CHOSEN_OBJECT_11 = String.format(CHOSEN_OBJECT_TEMPLATE, "");
    /**
     * Bound by owner and type_name, and getTypeCode reads only the first row.
     */
    private static final String TYPECODE_STMT = "select /*+ opt_param('container_data',  'CURRENT_DICTIONARY') */ typecode from sys.all_types where owner = :owner AND type_name = :type_name";
    /**
     * Used both as the route parameter name and as the generator parameter name when an object has
     * no key fields.
     */
    private static final String ROWID = "ROWID";
    /**
     * Returns only root-table columns with a positive primary_key_pos, so every row that
     * generatorMetadata counts carries a position.
     */
    private static final String DUALITY_VIEW_KEYS = " SELECT" +
            "    c.column_name" +
            "  ,c.data_type" +
            "  ,c.length" +
            "  ,c.json_key_name" +
            "  ,c.primary_key_pos" +
            " FROM" +
            "     sys.user_json_duality_views v" +
            "  ,sys.user_json_duality_view_tab_cols c" +
            " WHERE v.view_name = :view_name" +
            "   AND v.view_name = c.view_name" +
            "   AND v.root_table_name = c.table_name" +
            "   AND c.primary_key_pos > 0";
    /**
     * Major version from which the chosen-object query includes identity column metadata.
     */
    private static final int DB_VERSION_WITH_IDENTITY_COLUMN = 12;
}
