/*
 * Builds the SQL and PL/SQL text for REST operations on a JSON duality view, replacing the generic
 * object statements. Most public methods cast the metadata to JDBCDualityViewGeneratorMetadata and
 * build a statement in a StringBuilder. They collect bind parameters into a map by name and return
 * a modified copy of the metadata carrying the text and the parameters. Key columns are named as
 * JSON paths under "$.id" and are read out of the data column with json_value or json_exists.
 * Without key fields, ROWID identifies rows. Item conditions add an etag_matches check against the
 * If-Match value, with error on mismatch.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.RowId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

public class DualityViewStatements extends ObjectGenericStatements {

    /**
     * Package-private; callers use the shared INSTANCE.
     */
    DualityViewStatements()
    {
    }

    @Override
    public JDBCTabularGeneratorMetadata collectionQuery(final JDBCTabularGeneratorMetadata tabularMetadata)
    {
        // Throws ClassCastException if given metadata of another tabular kind.
        final JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)tabularMetadata;
        // The statement text is generated from the original metadata, while the returned copy
        // comes from this builder, with key fields excluded.
        final JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify()
                                                                            .includeKeyFields(false);

        final StringBuilder stmt = new StringBuilder();
        collectionQuery(stmt, metadata);
        return modified
            .content(stmt.toString())
            .build();
    }

    /**
     * The select list is built as non-key columns first, then key columns, then a ROWID fallback,
     * and carries no where clause. For example, a non-key column data and a key "$.id.deptno" give
     * "select\n data,\n json_value(data,'$.deptno') <id of key>\nfrom\n <view>", where identifiers
     * are quoted by id().
     */
    protected void collectionQuery(final StringBuilder stmt,
                                   final JDBCDualityViewGeneratorMetadata metadata)
    {
        final JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();

        // colCount controls comma placement across both loops. keyCount records whether any key
        // column was emitted.
        int colCount = 0, keyCount = 0;
        stmt.append("select\n");
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
            if (colCount > 0) {
                stmt.append(",\n");
            }
            ++colCount;

            stmt.append(' ');

            // The "$.etag" field is filled from the view's etag column, written before the alias.
            if ("$.etag".equals(column.name())) {
                stmt.append(colId(JDBCDualityViewGeneratorMetadata.OBJ_ETAG_COLUMN));
                stmt.append(' ');
            }

            stmt.append(id(column));
        }
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.keyColumns()) {
            if (colCount > 0) {
                stmt.append(",\n");
            }

            ++keyCount;
            ++colCount;

            stmt.append(' ');
            stmt.append(keyId(column, dataColumn));
        }

        // With no key columns, ROWID is selected under the "$.id" alias so that every row still
        // carries an identifier.
        if (keyCount == 0) {
            if (colCount > 0) {
                stmt.append(",\n");
            }

            ++keyCount;
            ++colCount;

            stmt.append(' ');
            stmt.append(rowIdId(ROWID_COLUMN));
            stmt.append(" ");
            stmt.append(colId("$.id"));
        }


        stmt.append("\nfrom\n ");
        stmt.append(objId(metadata.objectName()));
    }

    @Override
    public JDBCTabularGeneratorMetadata insertItem(final JDBCTabularGeneratorMetadata tabularMetadata)
    {
        final Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        final JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)tabularMetadata;
        final JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify();

        final JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();

        // hasRootKeys means there are key fields and none of them is the object id column. This
        // selects the first of the three returning shapes below.
        final boolean hasKeys = !metadata.keyFields()
                                         .isEmpty();
        final boolean hasRootKeys = hasKeys && !metadata.keyFields()
                                                        .contains(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN);

        final StringBuilder stmt = new StringBuilder();
        stmt.append("begin\n");
        stmt.append(" insert into ");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" (\n");

        {
            int colCount = 0;
            for (final JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
                // The column-list loop and the values loop must skip the same non-updatable
                // columns, or names and values would fall out of alignment.
                if (!column.updatable()) {
                    continue;
                }

                if (colCount > 0) {
                    stmt.append(",\n");
                }
                ++colCount;

                stmt.append("  ");
                stmt.append(id(column));
            }
        }
        stmt.append("\n )\n");
        stmt.append(" values (\n");
        {
            int colCount = 0;
            for (final JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
                if (!column.updatable()) {
                    continue;
                }
                if (colCount > 0) {
                    stmt.append(",\n");
                }
                ++colCount;

                stmt.append("  ");
                stmt.append(bv(column));
                // Each inserted value becomes an IN bind named after its column.
                addParameter(params, p(column));
            }
        }
        stmt.append("\n )\n");

        stmt.append(" returning\n");
        {
            final StringBuilder returnings = new StringBuilder();
            final StringBuilder intos = new StringBuilder();

            // Each key is read back out of the inserted document's data column with json_value
            // into its own OUT bind.
            if (hasRootKeys) {
                int keyCount = 0;
                for (final JDBCTabularGeneratorMetadata.Column column : metadata.keyColumns()) {
                    if (keyCount > 0) {
                        returnings.append(",\n");
                        intos.append(",\n");
                    }
                    ++keyCount;

                    returnings.append("  ");
                    returnings.append(jsonKeyValue(id(dataColumn), column));

                    intos.append("  ");
                    intos.append(bv(column));
                    addParameter(params, p(column)
                        .access(ParameterAccess.OUT));
                }
            }
            else if (hasKeys) {
                // When the key fields include the object id column, that column is returned whole
                // into a String OUT bind.
                returnings.append("  ");
                returnings.append(colId(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN));

                intos.append("  ");
                intos.append(colBv(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN));
                addParameter(params, p()
                    .name(JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN)
                    .type(String.class)
                    .access(ParameterAccess.OUT));
            }
            else {
                // With no key fields, the new row's ROWID is returned into a RowId OUT bind.
                returnings.append("  ");
                returnings.append(rowIdId(ROWID_COLUMN));

                intos.append("  ");
                intos.append(rowIdBv(ROWID_COLUMN));
                addParameter(params, p()
                    .name(ROWID_COLUMN)
                    .type(RowId.class)
                    .access(ParameterAccess.OUT));
            }

            // The returning and into lists are built in parallel, so position n of each refers to
            // the same value.
            stmt.append(returnings.toString());

            stmt.append("\n into\n");
            stmt.append(intos.toString());

        }
        stmt.append(";\n");
        stmt.append("end;");

        modified.add(params.values());
        return modified
            .content(stmt.toString())
            .build();
    }

    @Override
    public JDBCTabularGeneratorMetadata itemQuery(final JDBCTabularGeneratorMetadata tabularMetadata)
    {
        final JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)tabularMetadata;
        // Key fields are excluded and the entry named "id" is removed from the returned metadata's
        // builder.
        final JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify()
                                                                            .includeKeyFields(false)
                                                                            .remove("id");

        final Map<String, ResourceGeneratorParameter> params = new HashMap<>();

        final StringBuilder stmt = new StringBuilder();
        // Reuses the collection select, then narrows it with a where clause indented by one space.
        collectionQuery(stmt, metadata);
        generateWhereClause(metadata, stmt, params, " ");

        modified.add(params.values());
        return modified
            .content(stmt.toString())
            .build();
    }

    @Override
    public JDBCTabularGeneratorMetadata upsertItem(final JDBCTabularGeneratorMetadata metadata)
    {
        // Without key fields there is nothing to match an existing row on, so the inherited update
        // statement is used instead.
        if (metadata.keyFields().isEmpty()) {
            return updateItem(metadata);

        }

        final Map<String, ResourceGeneratorParameter> params = new HashMap<>();

        final JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
        modified.remove("id");

        final StringBuilder stmt = new StringBuilder();

        // Generates a PL/SQL block. A one-row loop over dual binds every column once as the record
        // incoming. The block updates the matching row from incoming and inserts it when
        // sql%notfound reports that no row was updated.
        stmt.append("begin\n");
        stmt.append(" for incoming in (\n");
        stmt.append("  select\n");

        int colCount = 0;
        // All columns, keys included, are bound here once, so the later update, where clause and
        // insert can refer to incoming.<column> without binding again.
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
            if (colCount > 0) {
                stmt.append(",\n");
            }
            ++colCount;

            stmt.append("   ");
            stmt.append(bv(column));
            stmt.append(" ");
            stmt.append(id(column));
            addParameter(params, p(column));
        }
        stmt.append("\n  from dual\n");
        stmt.append(" ) loop\n");

        stmt.append("  update ");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" set\n");

        colCount = 0;
        // Only updatable non-key columns are set, so the key values used to find the row are left
        // as they are.
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            ++colCount;

            stmt.append("   ");
            stmt.append(id(column));
            stmt.append(" = ");
            stmt.append(id("incoming.",
                           column));
        }

        // Passing "incoming." as the right prefix makes the key condition compare against the
        // cursor's values instead of adding new binds.
        generateWhereClause(metadata, stmt, params, "  ", null, "incoming.");
        stmt.append(";\n");

        stmt.append("  if sql%notfound then\n");

        stmt.append("   insert into ");
        stmt.append(objId(metadata.objectName()));
        stmt.append(" (\n");

        colCount = 0;
        // Unlike the update, the insert takes every updatable column including keys; this loop and
        // the values loop below must keep the same filter.
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            ++colCount;

            stmt.append("    ");
            stmt.append(id(column));
        }
        stmt.append("\n");
        stmt.append("   ) values (\n");

        colCount = 0;
        for (final JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
            if (!column.updatable()) {
                continue;
            }
            if (colCount > 0) {
                stmt.append(",\n");
            }
            ++colCount;

            stmt.append("    ");
            stmt.append(id("incoming.",
                           column));
        }
        stmt.append("\n");
        stmt.append("   );\n");
        stmt.append("  end if;\n");

        stmt.append(" end loop;\n");
        stmt.append("end;\n");

        modified.add(params.values());
        return modified
            .content(stmt.toString())
            .build();
    }

    @Override
    protected void generateKeyCondition(final JDBCTabularGeneratorMetadata tabularMetadata,
                                        final StringBuilder stmt,
                                        final Map<String, ResourceGeneratorParameter> params,
                                        final String indent,
                                        final String leftPrefix,
                                        final String rightPrefix)
    {
        // Throws ClassCastException for non-duality metadata.
        final JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)tabularMetadata;

        Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
        final JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();
        final StringBuilder passing = new StringBuilder();
        int keyCount = 0;
        while (keys.hasNext()) {
            final JDBCTabularGeneratorMetadata.Column column = keys.next();
            // Strips "$.id" plus one separator character, so "$.id.deptno" yields the field name
            // "deptno".
            final String fieldName = column.name()
                                           .substring("$.id".length() + 1);
            // Meeting the object id column sets keyCount to zero and stops the loop, so the
            // inherited key condition is generated instead.
            if (JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN.equals(column.name())) {
                keyCount = 0;
                break;
            }

            // The first key opens json_exists on the data column with a '$?(' filter and starts
            // the passing clause that supplies the values.
            if (keyCount == 0) {
                passing.append(" passing ");
                if (indent != null) {
                    stmt.append(indent);
                }
                stmt.append("json_exists(" +
                            id(leftPrefix,
                               dataColumn) +
                            ",'$?(");
            }
            else {
                stmt.append(" && ");
                passing.append(", ");
            }
            // Keys are numbered from P0 and joined with &&. For example, keys a and b give "(@.a
            // == $P0) && (@.b == $P1)", with "passing <a> as P0, <b> as P1".
            stmt.append("(@." + fieldName + " == $P" + keyCount + ")");

            // With a right prefix, the value is a column of that row source. Otherwise it becomes
            // a bind and an IN parameter.
            if (rightPrefix != null) {
                passing.append(id(rightPrefix,
                                  column));
            }
            else {
                passing.append(bv(column));
                addParameter(params, p(column));
            }

            passing.append(" as P" + keyCount);

            ++keyCount;
        }
        if (keyCount == 0) {
            super.generateKeyCondition(metadata,
                                       stmt,
                                       params,
                                       indent,
                                       leftPrefix,
                                       rightPrefix);
        }
        else {
            stmt.append(")'");
            stmt.append(passing);
            stmt.append(")");
        }


        // Joins the key condition to the etag check: on a new indented line when an indent is
        // given, inline otherwise.
        if (indent != null) {
            stmt.append(" and\n");
        }
        else {
            stmt.append(" and ");
        }
        if (indent != null) {
            stmt.append(indent);
        }
        stmt.append("etag_matches(");
        stmt.append(colId(leftPrefix,
                          JDBCDualityViewGeneratorMetadata.OBJ_ETAG_COLUMN));
        // nvl substitutes the row's own etag when no If-Match value is bound, so the check then
        // compares the etag with itself.
        stmt.append(", nvl(");
        stmt.append(bv(ImplicitParameter.IF_MATCH_ETAG.toString(),
                       BasicAction.P_DEFAULT));
        stmt.append(", ");
        stmt.append(colId(leftPrefix,
                          JDBCDualityViewGeneratorMetadata.OBJ_ETAG_COLUMN));
        stmt.append(") error on mismatch)");

        // Registers the implicit If-Match parameter so the bind used above gets a value from the
        // request.
        addParameter(params,
                     ImplicitParameter.IF_MATCH_ETAG.asParameter());


    }

    /**
     * Example: context "data" and key "$.id.deptno" give "json_value(data,'$.deptno')".
     */
    protected String jsonKeyValue(final String context,
                                  final JDBCTabularGeneratorMetadata.Column column)
    {
        final StringBuilder sb = new StringBuilder();
        final String fieldName = column.name()
                                       .substring("$.id".length() + 1);

        sb.append("json_value(" +
                  context +
                  ",'$." + fieldName + "')");
        return sb.toString();
    }

    protected String keyId(final JDBCTabularGeneratorMetadata.Column column,
                           final JDBCTabularGeneratorMetadata.Column dataColumn)
    {
        return keyId(null,
                     column,
                     dataColumn);
    }

    protected String keyId(final String prefix,
                           final JDBCTabularGeneratorMetadata.Column column,
                           final JDBCTabularGeneratorMetadata.Column dataColumn)
    {
        final StringBuilder sb = new StringBuilder();
        // The object id column is selected directly under its own identifier. Any other key is
        // extracted from the data column and then aliased with the key's identifier.
        if (!JDBCDualityViewGeneratorMetadata.OBJ_ID_COLUMN.equals(column.name())) {
            sb.append(jsonKeyValue(id(prefix,
                                      dataColumn),
                                   column));
            sb.append(' ');
        }
        sb.append(id(prefix,
                     column));
        return sb.toString();
    }


    static public DualityViewStatements INSTANCE = new DualityViewStatements();
}
