/*
 * Generates SQL and PL/SQL statement text from tabular and callable metadata: collection and item
 * queries, insert, update, merge-based upsert and delete for tables or views, and an anonymous
 * call block for callables. Each public generator copies the incoming metadata through its builder
 * and appends statement text to a StringBuilder. It collects bind parameters in a name-keyed map
 * through addParameter, then returns the built copy with that text as its content. Rows are
 * addressed by key columns when keyFields is non-empty and by ROWID otherwise. The where text
 * flows from generateWhereClause through generateWhereCondition into generateKeyCondition, plus an
 * overridable QBE hook. Identifiers, bind variables and parameter names all go through id(prefix,
 * identifier, action), which quotes anything that is not a plain identifier for the chosen
 * BasicAction.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.RowId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.dbtools.common.jdbc.datatype.GeneratedIdentity;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectType;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

public class ObjectGenericStatements implements ObjectStatementGenerator {

    /**
     * Shared generator; the constructor is package-private, so code outside this package reaches
     * the generator through this field.
     */
    public static ObjectGenericStatements INSTANCE = new ObjectGenericStatements();

    ObjectGenericStatements() {
    }

    /**
     * Chooses how one identifier is written. ENQUOTE wraps it in double quotes, the *_TO_LOWERCASE
     * actions lowercase it and the *_AS_IS actions keep it unchanged; UPPER_* and MIXED_* differ
     * only in which pattern counts as a plain identifier.
     */
    enum BasicAction {
        ENQUOTE,
        UPPER_TO_LOWERCASE,
        UPPER_AS_IS,
        MIXED_TO_LOWERCASE,
        MIXED_AS_IS,
        ;

        static BasicAction DEFAULT = UPPER_TO_LOWERCASE;
        static BasicAction ID_DEFAULT = ENQUOTE;
        static BasicAction BV_DEFAULT = ENQUOTE;
        /**
         * Column, argument and object identifiers and their bind variables default to ENQUOTE,
         * while parameter names default to UPPER_AS_IS, so a plain upper-case name stays bare.
         */
        static BasicAction P_DEFAULT = UPPER_AS_IS;
        static BasicAction COLUMN_ID_DEFAULT = ID_DEFAULT;
        static BasicAction COLUMN_BV_DEFAULT = BV_DEFAULT;
        static BasicAction COLUMN_P_DEFAULT = P_DEFAULT;
        static BasicAction ARGUMENT_ID_DEFAULT = ID_DEFAULT;
        static BasicAction ARGUMENT_BV_DEFAULT = BV_DEFAULT;
        static BasicAction ARGUMENT_P_DEFAULT = P_DEFAULT;
        static BasicAction OBJECT_ID_DEFAULT = ID_DEFAULT;

        /**
         * A side that already starts or ends with a double quote gets no extra quote, so "Emp" in
         * quotes stays as is, while EMP becomes "EMP"; a null text is processed as empty.
         */
        void process(StringBuilder sb, String t) {
            String text = t != null ? t : "";
            switch (this) {
                case ENQUOTE:
                    if (!text.startsWith("\"")) {
                        sb.append("\"");
                    }
                    sb.append(text);
                    if (!text.endsWith("\"")) {
                        sb.append("\"");
                    }
                    break;
                case UPPER_TO_LOWERCASE:
                case MIXED_TO_LOWERCASE:
                    sb.append(text.toLowerCase());
                    break;
                default:
                    sb.append(text);
                    break;
            }
        }

        /**
         * ENQUOTE never reports a plain identifier, so id() keeps it; for the other actions a
         * false result makes id() fall back to ENQUOTE.
         */
        boolean isBasicIdentifier(String text) {
            switch (this) {
                case UPPER_TO_LOWERCASE:
                    //intentional fall through
                case UPPER_AS_IS:
                    return UPPER_BASIC_LITERAL.matcher(text).matches();
                case MIXED_TO_LOWERCASE:
                    //intentional fall through
                case MIXED_AS_IS:
                    return MIXED_BASIC_LITERAL.matcher(text).matches();
                default:
                    return false;
            }
        }

    }

    /**
     * Java POSIX classes are ASCII-only here: an upper-case letter, then upper-case letters,
     * digits, _, $ or #; EMP_NO matches, Emp_no and 1EMP do not.
     */
    private static final Pattern UPPER_BASIC_LITERAL = Pattern.compile("^\\p{Upper}[\\p{Upper}\\p{Digit}_$#]*$");
    /**
     * Same as the upper pattern but in any case, so Emp_no matches while 1EMP and EMP-NO do not.
     */
    private static final Pattern MIXED_BASIC_LITERAL = Pattern.compile("^\\p{Alpha}[\\p{Alnum}_$#]*$");

    /**
     * Pseudo-column used to address rows when no key fields exist; it matches the upper-case
     * pattern, so UPPER_AS_IS writes it bare.
     */
    static final String ROWID_COLUMN = "ROWID";

    @Override
    public JDBCTabularGeneratorMetadata collectionQuery(JDBCTabularGeneratorMetadata metadata) {
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify()
                .includeKeyFields(true);
        StringBuilder stmt = new StringBuilder();
        Set<String> keyFields = metadata.keyFields();
        Iterator<JDBCTabularGeneratorMetadata.Column> fields;
        JDBCTabularGeneratorMetadata.Column column;
        int colCount = 0;

        stmt.append("select\n");

        if (keyFields.isEmpty() && JDBCObjectType.TABLE == metadata.objectType()) {
            stmt.append(' ');
            stmt.append(rowIdId(ROWID_COLUMN));
            stmt.append(" ");
            stmt.append(colId("$.id"));
            // Counting the ROWID item makes the first real column get a leading comma.
            colCount++;
            modified.includeKeyFields(false);
        }

        fields = metadata.columns().iterator();
        while (fields.hasNext()) {
            column = fields.next();
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(' ');
            stmt.append(id(column));
        }

        stmt.append("\nfrom\n ");
        stmt.append(objId(metadata.objectName()));
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCTabularGeneratorMetadata deleteItem(JDBCTabularGeneratorMetadata metadata) {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
        StringBuilder stmt = new StringBuilder();

        stmt.append("delete from ");
        stmt.append(objId(metadata.objectName()));
        modified.remove("id");
        generateWhereClause(metadata, stmt, params);
        modified.add(params.values());
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCTabularGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata metadata) {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
        StringBuilder stmt = new StringBuilder();
        Iterator<JDBCTabularGeneratorMetadata.Column> columns;
        JDBCTabularGeneratorMetadata.Column column;

        stmt.append("declare\n");
        // Without key fields the block needs only a UROWID local; otherwise a %ROWTYPE record of
        // the object holds the returned key columns.
        if (metadata.keyFields().isEmpty()) {
            stmt.append(" l_row_id UROWID;\n");
        } else {
            stmt.append(" l_row ");
            stmt.append(objId(metadata.objectName()));
            stmt.append("%ROWTYPE;\n");
        }
        stmt.append("begin\n");
        stmt.append(" insert into ");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" (\n");
        columns = metadata.columns().iterator();
        int colCount = 0;
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append("  ");
            stmt.append(id(column));
        }
        stmt.append("\n )\n");
        stmt.append(" values (\n");
        columns = metadata.columns().iterator();
        colCount = 0;
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append("  ");
            stmt.append(bv(column));
            // Every inserted column becomes an IN parameter named by pId, e.g. bind :"ENAME" pairs
            // with parameter ENAME.
            addParameter(params, p(column));
        }
        stmt.append("\n )\n");
        stmt.append(" returning\n");
        // The returning list and the into list below must stay in the same key-column order, since
        // values are assigned by position.
        if (metadata.keyFields().isEmpty()) {
            stmt.append("  ");
            stmt.append(rowIdId(ROWID_COLUMN));
        } else {
            Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
            colCount = 0;
            while (keys.hasNext()) {
                column = keys.next();
                if (colCount > 0) {
                    stmt.append(",\n");
                }
                colCount++;
                stmt.append("  ");
                stmt.append(id(column));
            }
        }
        stmt.append("\n into\n");
        if (metadata.keyFields().isEmpty()) {
            stmt.append("  l_row_id");
        } else {
            colCount = 0;
            Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
            while (keys.hasNext()) {
                column = keys.next();
                if (colCount > 0) {
                    stmt.append(",\n");
                }
                colCount++;
                stmt.append("  ");
                stmt.append(id("l_row.", column));
            }
        }
        stmt.append(";\n\n");
        // Copies captured values to OUT binds. Without keys, :rowid is filled and a RowId-typed
        // OUT parameter named ROWID is registered. With keys, each key bind gets l_row."K"; if
        // that key was also inserted, addParameter merges the IN with this OUT, so EMPNO ends as
        // INOUT.
        if (metadata.keyFields().isEmpty()) {
            stmt.append(" ");
            stmt.append(rowIdBv(ROWID_COLUMN));
            stmt.append(" := l_row_id;\n");
            addParameter(params, p()
                    .name(ROWID_COLUMN)
                    .type(RowId.class)
                    .access(ParameterAccess.OUT)
            );
        } else {
            Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
            while (keys.hasNext()) {
                column = keys.next();
                stmt.append(" ");
                stmt.append(bv(column));
                stmt.append(" := ");
                stmt.append(id("l_row.", column));
                stmt.append(";\n");
                addParameter(params, p(column).access(ParameterAccess.OUT));
            }
        }
        stmt.append("end;");
        modified.add(params.values());
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCTabularGeneratorMetadata itemQuery(JDBCTabularGeneratorMetadata metadata) {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify()
                .includeKeyFields(true);
        StringBuilder stmt = new StringBuilder();
        Set<String> keyFields = metadata.keyFields();
        Iterator<JDBCTabularGeneratorMetadata.Column> fields;
        JDBCTabularGeneratorMetadata.Column column;
        int colCount = 0;

        stmt.append("select\n");

        if (keyFields.isEmpty()) {
            stmt.append(' ');
            stmt.append(rowIdId(ROWID_COLUMN));
            stmt.append(" ");
            stmt.append(colId("$.id"));
            colCount++;
            modified.includeKeyFields(false);
        }

        fields = metadata.columns().iterator();
        while (fields.hasNext()) {
            column = fields.next();
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(' ');
            stmt.append(id(column));
        }

        stmt.append("\nfrom\n ");
        stmt.append(objId(metadata.objectName()));
        modified.remove("id");
        // An empty, non-null indent selects the line-broken layout, with where on its own line and
        // conditions indented by one space.
        generateWhereClause(metadata, stmt, params, "");
        modified.add(params.values());
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCTabularGeneratorMetadata updateItem(JDBCTabularGeneratorMetadata metadata) {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
        modified.remove("id");
        StringBuilder stmt = new StringBuilder();
        Iterator<JDBCTabularGeneratorMetadata.Column> columns;
        JDBCTabularGeneratorMetadata.Column column;

        stmt.append("update ");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" set\n");
        columns = metadata.nonKeyColumns().iterator();
        int colCount = 0;
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(' ');
            addBinaryOperation(stmt, params, column);
            // addBinaryOperation has already registered this IN parameter; the map is keyed by
            // name and both accesses are IN, so one IN entry remains.
            addParameter(params, p(column));
        }
        generateWhereClause(metadata, stmt, params, "");
        modified.add(params.values());
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCTabularGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata metadata) {
        if (metadata.keyFields().isEmpty()) {
            return updateItem(metadata);
        }
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
        modified.remove("id");
        StringBuilder stmt = new StringBuilder();
        Iterator<JDBCTabularGeneratorMetadata.Column> columns;
        JDBCTabularGeneratorMetadata.Column column;

        stmt.append("merge into\n");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" t\n");
        stmt.append("using (select \n");
        int colCount = 0;
        columns = metadata.columns().iterator();
        while (columns.hasNext()) {
            column = columns.next();
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(" ");
            stmt.append(bv(column));
            stmt.append(" ");
            stmt.append(id(column));
            addParameter(params, p(column));
        }
        // Each column is registered once as an IN parameter in this source select, so the later
        // clauses reference incoming."X" and need no binds.
        stmt.append("\n from dual) incoming\n");
        stmt.append(" on (\n");
        // Passing both prefixes makes each key comparison t."K" = incoming."K" with no bind, so
        // the key condition adds no parameters.
        generateKeyCondition(metadata, stmt, params, " ", "t.", "incoming.");
        stmt.append("\n )\n");
        stmt.append("when matched then\n");
        stmt.append("update set\n");
        colCount = 0;
        columns = metadata.nonKeyColumns().iterator();
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(" ");
            stmt.append(id("t.", column));
            stmt.append(" = ");
            stmt.append(id("incoming.", column));
        }
        stmt.append("\nwhen not matched then\n");
        stmt.append("insert (\n");
        colCount = 0;
        columns = metadata.columns().iterator();
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(" ");
            stmt.append(id("t.", column));
        }
        stmt.append("\n)\n");
        stmt.append("values (\n");
        colCount = 0;
        columns = metadata.columns().iterator();
        while (columns.hasNext()) {
            column = columns.next();
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            colCount++;
            stmt.append(" ");
            stmt.append(id("incoming.", column));
        }
        stmt.append("\n)");
        modified.add(params.values());
        return modified.content(stmt.toString()).build();
    }

    @Override
    public JDBCCallableGeneratorMetadata execute(JDBCCallableGeneratorMetadata metadata) {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        JDBCCallableGeneratorMetadata.Builder<?> modified = metadata.modify();
        StringBuilder block = new StringBuilder();
        block.append("begin \n");
        StringBuilder into = new StringBuilder();
        StringBuilder stmt = new StringBuilder();
        Iterator<JDBCCallableGeneratorMetadata.Argument> arguments;
        JDBCCallableGeneratorMetadata.Argument argument;

        stmt.append(objId(metadata.objectName()));
        String objectCall = metadata.objectCall();
        if (objectCall != null) {
            stmt.append(".");
            stmt.append(objId(objectCall));
        }
        stmt.append("(\n");
        arguments = metadata.arguments().iterator();
        int argCount = 0;
        // index counts all arguments, so only the first argument can become the result target;
        // argCount counts only those inside the parentheses, for comma placement.
        int index = 0;
        while (arguments.hasNext()) {
            argument = arguments.next();
            BindingMode bindingMode = argument.bindingMode();
            if (index == 0 && bindingMode == BindingMode.RETURN) {
                into.append(bv(argument));
                into.append(" ");
                into.append(":=");
                into.append(" ");
            } else {
                if (argCount > 0) {
                    stmt.append(",\n");
                }
                argCount++;
                stmt.append(" ");
                stmt.append(bv(argument));
            }
            addParameter(params, p(argument));
            index++;
        }
        stmt.append("\n);");
        block.append(into.toString());
        block.append(stmt.toString());
        block.append("\nend;");
        modified.add(params.values());
        return modified.content(block.toString()).build();
    }

    protected void generateKeyCondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params) {
        // A null indent gives the inline layout; null prefixes give unprefixed columns compared
        // with bind variables.
        generateKeyCondition(metadata, stmt, params, null);
    }

    protected void generateKeyCondition(JDBCTabularGeneratorMetadata tabularMetadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent) {
        generateKeyCondition(tabularMetadata, stmt, params, indent, null, null);
    }

    protected void generateKeyCondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent, String leftPrefix, String rightPrefix) {
        // Without key fields, ROWID is compared with :rowid and a String IN parameter named ROWID
        // is registered; when a right prefix is given, two prefixed ROWIDs are compared and no
        // parameter is added. With keys, one equality per key column is joined with and, e.g.
        // "DEPTNO" = :"DEPTNO" and "EMPNO" = :"EMPNO".
        boolean hasKeys = !metadata.keyFields().isEmpty();
        Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
        JDBCTabularGeneratorMetadata.Column key;

        if (!hasKeys) {
            if (indent != null) {
                stmt.append(indent);
            }
            addBinaryOperation(stmt, params, rowIdId(leftPrefix, ROWID_COLUMN), "=",
                    rightPrefix != null ? rowIdId(rightPrefix, ROWID_COLUMN) : rowIdBv(ROWID_COLUMN)
            );
            if (rightPrefix == null) {
                addParameter(params, p()
                        .name(ROWID_COLUMN)
                        .type(String.class));
            }
        } else {
            int colCount = 0;
            while (keys.hasNext()) {
                key = keys.next();
                if (colCount > 0) {
                    // With an indent each further key goes on its own line, prefixed by the
                    // indent.
                    if (indent != null) {
                        stmt.append(" and\n");
                    } else {
                        stmt.append(" and ");
                    }
                }
                colCount++;
                if (indent != null) {
                    stmt.append(indent);
                }
                addBinaryOperation(stmt, params, key, leftPrefix, rightPrefix);
            }
        }
    }

    /**
     * Hook for an extra condition and-ed with the key condition; it writes nothing here, so where
     * clauses hold the key condition alone unless a subclass overrides it.
     */
    protected void generateQBECondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent) {
    }

    protected final void generateWhereClause(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params) {
        generateWhereClause(metadata, stmt, params, null);
    }

    protected final void generateWhereClause(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent) {
        generateWhereClause(metadata, stmt, params, indent, null, null);
    }

    protected final void generateWhereClause(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent, String leftPrefix, String rightPrefix) {
        // With an indent, where sits on its own line after the indent and the conditions get one
        // more space; without one, a single-line " where " is written.
        if (indent != null) {
            stmt.append("\n" + indent + "where\n");
        } else {
            stmt.append(" where ");
        }
        generateWhereCondition(metadata, stmt, params, indent != null ? indent + " " : indent, leftPrefix, rightPrefix);
    }

    protected final void generateQBECondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params) {
        generateQBECondition(metadata, stmt, params, null);
    }

    protected final void generateWhereCondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params) {
        generateWhereCondition(metadata, stmt, params, null, null, null);
    }

    protected final void generateWhereCondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
            Map<String, ResourceGeneratorParameter> params, String indent, String leftPrefix, String rightPrefix) {
        StringBuilder keyConditions, qbeConditions;

        keyConditions = new StringBuilder();
        generateKeyCondition(metadata, keyConditions, params, indent, leftPrefix, rightPrefix);
        qbeConditions = new StringBuilder();
        generateQBECondition(metadata, qbeConditions, params, indent);
        // Only a non-empty QBE condition makes the keys parenthesized and combined, e.g. ("EMPNO"
        // = :"EMPNO") and followed by the QBE text.
        if (qbeConditions.length() > 0) {
            if (indent != null) {
                stmt.append("(\n" + indent);
            } else {
                stmt.append("(");
            }
            stmt.append(keyConditions);
            if (indent != null) {
                stmt.append(") and \n" + indent);
            } else {
                stmt.append(") and ");
            }
            stmt.append(qbeConditions);
        } else {
            stmt.append(keyConditions);
        }
    }

    /**
     * Each parameter starts as a URI-kind IN parameter; callers then set name and type and may
     * change access.
     */
    static ResourceGeneratorParameter.Builder p() {
        return ResourceGeneratorParameterImpl.builder()
                .kind(ResourceGeneratorParameter.Kind.URI)
                .access(ParameterAccess.IN);
    }

    /**
     * Access follows the argument's direction; a declared DataType takes precedence over the
     * argument's plain type.
     */
    static ResourceGeneratorParameter.Builder p(JDBCCallableGeneratorMetadata.Argument argument) {
        ResourceGeneratorParameter.Builder builder = p()
                .name(pId(argument))
                .aliasing(argument.aliasing())
                .access(argument.direction());
        DataType datatype = argument.datatype();
        if (datatype != null) {
            builder.type(datatype);
        } else {
            builder.type(argument.type());
        }
        return builder;
    }

    /**
     * Column parameters keep the IN access from p(); the type prefers DataType, then the
     * GeneratedIdentity marker for identity columns, then the column's own type.
     */
    static ResourceGeneratorParameter.Builder p(JDBCTabularGeneratorMetadata.Column column) {
        ResourceGeneratorParameter.Builder builder = p()
                .name(pId(column))
                .aliasing(column.aliasing());
        DataType datatype = column.datatype();
        if (datatype != null) {
            builder.type(datatype);
        } else if (column.generatedIdentity()) {
            builder.type(GeneratedIdentity.class);
        } else {
            builder.type(column.type());
        }
        return builder;
    }

    static ResourceGeneratorParameter addParameter(Map<String, ResourceGeneratorParameter> params,
            ResourceGeneratorParameter.Builder builder) {
        return addParameter(params, builder.build());
    }

    static ResourceGeneratorParameter addParameter(Map<String, ResourceGeneratorParameter> params,
            ResourceGeneratorParameter parameter) {
        // A later parameter with the same name replaces the earlier one; when their accesses
        // differ, the stored entry is rebuilt as INOUT. The returned value is always the entry
        // left in the map.
        ResourceGeneratorParameter oldParameter = params.put(parameter.name(), parameter);
        if (oldParameter != null) {
            ParameterAccess oldAccess, newAccess;
            oldAccess = oldParameter.access();
            newAccess = parameter.access();
            newAccess = combineAccess(oldAccess, newAccess);
            if (newAccess != parameter.access()) {
                ResourceGeneratorParameter modifiedParameter = parameter.modify()
                        .access(newAccess)
                        .build();
                params.put(modifiedParameter.name(), modifiedParameter);
                return modifiedParameter;
            }
        }
        return parameter;
    }

    static void addBinaryOperation(StringBuilder stmt, Map<String, ResourceGeneratorParameter> params, String left,
            String operator, String right) {
        stmt.append(left);
        stmt.append(" ");
        stmt.append(operator);
        stmt.append(" ");
        stmt.append(right);
    }

    static void addBinaryOperation(StringBuilder stmt, Map<String, ResourceGeneratorParameter> params,
            JDBCTabularGeneratorMetadata.Column column) {
        addBinaryOperation(stmt, params, column, null);
    }

    static void addBinaryOperation(StringBuilder stmt, Map<String, ResourceGeneratorParameter> params,
            JDBCTabularGeneratorMetadata.Column column, String leftPrefix) {
        addBinaryOperation(stmt, params, column, leftPrefix, null);
    }

    static void addBinaryOperation(StringBuilder stmt, Map<String, ResourceGeneratorParameter> params,
            JDBCTabularGeneratorMetadata.Column column, String leftPrefix, String rightPrefix) {
        // The right side is the same column under rightPrefix when one is given; otherwise it is
        // the column's bind variable, and only then is an IN parameter registered.
        stmt.append(id(leftPrefix, column));
        stmt.append(" = ");
        if (rightPrefix != null) {
            stmt.append(id(rightPrefix, column));
        } else {
            stmt.append(bv(column));
            addParameter(params, p(column));
        }
    }

    static ParameterAccess combineAccess(ParameterAccess oldAccess, ParameterAccess newAccess) {
        // Any mismatch, IN against INOUT included, yields INOUT; equal accesses stay as they are.
        if (oldAccess == newAccess)
            return oldAccess;
        return ParameterAccess.INOUT;
    }

    static String bv(JDBCTabularGeneratorMetadata.Column column) {
        return colBv(column.name());
    }

    static String bv(JDBCCallableGeneratorMetadata.Argument argument) {
        return argBv(argument.name());
    }

    /**
     * A bind is a colon followed by the identifier formed with the given action: ENQUOTE on ENAME
     * gives :"ENAME", UPPER_TO_LOWERCASE on ROWID gives :rowid.
     */
    static String bv(String identifier, BasicAction basicAction) {
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append(":");
        sb.append(id(identifier, basicAction));
        return sb.toString();
    }

    //
    // id() combinations
    //
    static String colId(String identifier) {
        return colId(null, identifier);
    }

    static String objId(String identifier) {
        return objId(null, identifier);
    }

    static String id(String prefix, JDBCTabularGeneratorMetadata.Column column) {
        return colId(prefix, column.name());
    }

    static String id(JDBCTabularGeneratorMetadata.Column column) {
        return id(null, column);
    }

    static String argId(String identifier) {
        return argId(null, identifier);
    }

    static String id(String prefix, JDBCCallableGeneratorMetadata.Argument argument) {
        return argId(prefix, argument.name());
    }

    static String id(JDBCCallableGeneratorMetadata.Argument argument) {
        return id(null, argument);
    }

    static String id(String identifier, BasicAction basicAction) {
        return id(null, identifier, basicAction);
    }

    //
    // id() shortcut
    //
    static String rowIdId(String identifier) {
        return rowIdId(null, identifier);
    }


    //
    // p() shortcut
    //
    public static String pId(JDBCCallableGeneratorMetadata.Argument argument) {
        // Parameter names use UPPER_AS_IS, so EMPNO stays bare and pairs with bind :"EMPNO", while
        // a name such as Emp fails the upper pattern and is quoted.
        return id(argument.name(), BasicAction.ARGUMENT_P_DEFAULT);
    }

    public static String pId(JDBCTabularGeneratorMetadata.Column column) {
        return id(column.name(), BasicAction.COLUMN_P_DEFAULT);
    }

    //
    // id() for special columns
    //
    static String rowIdBv(String identifier) {
        // Lowercases the ROWID bind to :rowid, while its parameter stays named ROWID.
        return bv(identifier, BasicAction.UPPER_TO_LOWERCASE);
    }

    static String rowIdId(String prefix, String identifier) {
        return id(prefix, identifier, BasicAction.UPPER_AS_IS);
    }

    //
    // id() for columns
    //
    static String colBv(String identifier) {
        return bv(identifier, BasicAction.COLUMN_BV_DEFAULT);
    }

    static String colId(String prefix, String identifier) {
        return id(prefix, identifier, BasicAction.COLUMN_ID_DEFAULT);
    }

    //
    // id() for arguments
    //
    static String argBv(String identifier) {
        return bv(identifier, BasicAction.ARGUMENT_BV_DEFAULT);
    }

    static String argId(String prefix, String identifier) {
        return id(prefix, identifier, BasicAction.ARGUMENT_ID_DEFAULT);
    }

    //
    // id() for objects
    //
    static String objId(String prefix, String identifier) {
        return id(prefix, identifier, BasicAction.OBJECT_ID_DEFAULT);
    }

    //
    // id() with default BasicAction
    //
    static String id(String prefix, String identifier) {
        return id(prefix, identifier, BasicAction.ID_DEFAULT);
    }

    static String quoted(String text) {
        // Quotes regardless of pattern, leaving any quote already present at either end.
        return id(null, text, BasicAction.ENQUOTE);
    }

    /**
     * A prefix stays separate only when it ends with '.' or a double quote, and it is never
     * altered. Any other prefix is glued onto the identifier and judged with it: prefix l_row.
     * with EMPNO gives l_row."EMPNO", while prefix x gives "xEMPNO". A null action means ENQUOTE,
     * and identifiers failing the action's plain pattern are enquoted.
     */
    static String id(String prefix, String identifier, BasicAction basicAction) {
        StringBuilder sb;
        String prefixText, idText;
        BasicAction action;

        sb = new StringBuilder();
        prefixText = prefix != null ? prefix : "";
        idText = identifier != null ? identifier : "";
        if (!prefixText.endsWith(".") && !prefixText.endsWith("\"")) {
            idText = prefixText + idText;
            prefixText = "";
        }
        if (basicAction == null) {
            action = BasicAction.ID_DEFAULT;
        } else if (!basicAction.isBasicIdentifier(idText)) {
            action = BasicAction.ENQUOTE;
        } else {
            action = basicAction;
        }
        sb.append(prefixText);
        action.process(sb, idText);
        return sb.toString();
    }

}
