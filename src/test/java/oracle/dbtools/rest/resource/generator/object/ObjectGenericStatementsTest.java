/*
 * Checks the SQL that ObjectGenericStatements builds for a keyed table, a table without a key and
 * two JSON duality views. It runs the query, update and delete to show they execute. It also tests
 * the static helpers for merging parameters and quoting identifiers.
 */
package oracle.dbtools.rest.resource.generator.object;

import static oracle.dbtools.common.stmt.ParameterAccess.*;
import static oracle.dbtools.rest.resource.generator.object.ObjectGenericStatements.*;
import static oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularResourcesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

class ObjectGenericStatementsTest {
    private static final String SELECT = "select\n \"EMPNO\",\n \"ENAME\",\n \"ID\",\n \"SEQ\"\nfrom\n \"EMP\"";

    /**
     * A TreeMap orders the names, so the string is the same whatever order parameters() gives.
     */
    private static String params(JDBCTabularGeneratorMetadata md) {
        Map<String, Object> byName = new TreeMap<>();
        md.parameters().forEach(p -> byName.put(p.name(), p.access()));
        return byName.toString();
    }

    @Test
    void generatesTableStatementsThatRunOnTheDescribedTable() throws Exception {
        Connection conn = database(19, SCHEMA);
        conn.createStatement().execute("insert into emp(empno, ename) values (7839, 'KING')");
        JDBCTabularGeneratorMetadata emp = describe(conn, 1, "object/item", "emp/:id");
        ObjectStatementGenerator gen = emp.objectStatementGenerator();

        assertEquals(SELECT, gen.collectionQuery(emp).content());
        JDBCTabularGeneratorMetadata item = gen.itemQuery(emp);
        // The item query is keyed by EMPNO alone, not by the ID column.
        assertEquals(SELECT + "\nwhere\n \"EMPNO\" = :\"EMPNO\"", item.content());
        assertTrue(item.includeKeyFields());
        JDBCStatements jdbc = new JDBCStatements();
        // The bind map uses the lowercase name empno for the quoted bind "EMPNO", and the query
        // finds KING.
        try (BindableQuery q = jdbc.query(conn, new Statements().query().append(item.content()).build());
             ResultSet rs = q.bind(Map.of("empno", 7839)).executeQuery()) {
            assertTrue(rs.next());
            assertEquals("KING", rs.getString("ENAME"));
        }
        JDBCTabularGeneratorMetadata update = gen.updateItem(emp);
        // Only ENAME and SEQ are set, and EMPNO is the match condition.
        assertEquals("update \"EMP\" set\n \"ENAME\" = :\"ENAME\",\n \"SEQ\" = :\"SEQ\"\nwhere\n \"EMPNO\" = :\"EMPNO\"", update.content());
        assertEquals("{EMPNO=IN, ENAME=IN, SEQ=IN}", params(update));
        try (BindableCall call = jdbc.call(conn, update.content())) {
            call.in("ENAME", "QUEEN", String.class).in("SEQ", 5, null).in("EMPNO", 7839, null).execute();
        }
        ResultSet rs = conn.createStatement().executeQuery("select ename, seq from emp");
        assertTrue(rs.next());
        assertEquals("QUEEN 5", rs.getString(1) + " " + rs.getInt(2));
        JDBCTabularGeneratorMetadata delete = gen.deleteItem(emp);
        assertEquals("delete from \"EMP\" where \"EMPNO\" = :\"EMPNO\"", delete.content());
        try (BindableCall call = jdbc.call(conn, delete.content())) {
            call.in("EMPNO", 7839, null).execute();
        }
        assertFalse(conn.createStatement().executeQuery("select * from emp").next());

        // Oracle-only PL/SQL and MERGE: the key is returned INOUT, the identity ID is neither inserted nor updated
        JDBCTabularGeneratorMetadata insert = gen.insertItem(emp);
        // Only the tail is checked: returning fills l_row, and the last assignment copies EMPNO
        // back into its bind.
        assertTrue(insert.content().endsWith(" returning\n  \"EMPNO\"\n into\n  l_row.\"EMPNO\";\n\n :\"EMPNO\" := l_row.\"EMPNO\";\nend;"));
        assertEquals("{EMPNO=INOUT, ENAME=IN, SEQ=IN}", params(insert));
        String upsert = gen.upsertItem(emp).content();
        // The merge matches rows on the key and updates ENAME from the incoming row.
        assertTrue(upsert.contains(" on (\n t.\"EMPNO\" = incoming.\"EMPNO\"\n )\nwhen matched then\nupdate set\n t.\"ENAME\" = incoming.\"ENAME\",\n"));
        assertTrue(upsert.contains("insert (\n t.\"EMPNO\",\n t.\"ENAME\",\n t.\"SEQ\"\n)"));
    }

    @Test
    void keylessTablesUseRowidAndDualityViewsMatchJsonKeysAndEtag() throws Exception {
        Connection conn = database(19, SCHEMA);
        JDBCTabularGeneratorMetadata log = describe(conn, 2, "object/item", "log/:id");
        JDBCTabularGeneratorMetadata collection = log.objectStatementGenerator().collectionQuery(log);
        // Without a key, ROWID is selected under the alias $.id, and the query reports no key
        // fields.
        assertEquals("select\n ROWID \"$.id\",\n \"MSG\"\nfrom\n \"LOG\"", collection.content());
        assertFalse(collection.includeKeyFields());
        assertTrue(log.objectStatementGenerator().itemQuery(log).content().endsWith("\nwhere\n ROWID = :rowid"));
        JDBCTabularGeneratorMetadata insert = log.objectStatementGenerator().insertItem(log);
        assertTrue(insert.content().endsWith(" returning\n  ROWID\n into\n  l_row_id;\n\n :rowid := l_row_id;\nend;"));
        // ROWID is OUT, not INOUT, since the block only assigns it after the insert.
        assertEquals("{MSG=IN, ROWID=OUT}", params(insert));
        // With no key to match on, upsert is a plain update by ROWID.
        assertEquals("update \"LOG\" set\n \"MSG\" = :\"MSG\"\nwhere\n ROWID = :rowid", log.objectStatementGenerator().upsertItem(log).content());

        JDBCTabularGeneratorMetadata dv = describe(conn, 4, "object/item", "empdv/:id");
        JDBCTabularGeneratorMetadata dvItem = dv.objectStatementGenerator().itemQuery(dv);
        // Key fields come from DATA through json_value under $.id names, and json_exists binds
        // them as P0 and P1. nvl makes a missing IF_MATCH_ETAG compare the etag with itself.
        assertEquals("select\n \"DATA\",\n \"OBJECT_RESID\",\n \"OBJECT_ETAG\" \"$.etag\",\n"
                     + " json_value(\"DATA\",'$.empno') \"$.id.empno\",\n json_value(\"DATA\",'$.deptno') \"$.id.deptno\"\n"
                     + "from\n \"EMP_DV\"\n where\n  json_exists(\"DATA\",'$?((@.empno == $P0) && (@.deptno == $P1))'"
                     + " passing :\"$.id.empno\" as P0, :\"$.id.deptno\" as P1) and\n"
                     + "  etag_matches(\"OBJECT_ETAG\", nvl(:IF_MATCH_ETAG, \"OBJECT_ETAG\") error on mismatch)", dvItem.content());
        assertEquals("{\"$.id.deptno\"=IN, \"$.id.empno\"=IN, IF_MATCH_ETAG=IN}", params(dvItem));
        JDBCTabularGeneratorMetadata noKey = describe(conn, 5, "object/item", "dv/:id");
        // A duality view without key fields is deleted by OBJECT_RESID, still guarded by the etag
        // check.
        assertEquals("delete from \"DV_NOKEY\" where \"OBJECT_RESID\" = :\"OBJECT_RESID\" and etag_matches(\"OBJECT_ETAG\","
                     + " nvl(:IF_MATCH_ETAG, \"OBJECT_ETAG\") error on mismatch)", noKey.objectStatementGenerator().deleteItem(noKey).content());
    }

    @Test
    void addParameterKeepsTheNewerParameterWithMergedAccess() {
        Map<String, ResourceGeneratorParameter> params = new HashMap<>();
        // Repeating A replaces the stored parameter, so its type becomes Integer, while accesses
        // merge: IN with OUT gives INOUT, and a later one without access leaves INOUT. A new name
        // keeps its own access.
        addParameter(params, p().name("A").type(String.class));
        assertEquals(IN, addParameter(params, p().name("A").type(Integer.class)).access());
        assertEquals(Integer.class, params.get("A").type());
        assertEquals(INOUT, addParameter(params, p().name("A").access(OUT)).access());
        assertEquals(INOUT, params.get("A").access());
        assertEquals(INOUT, addParameter(params, p().name("A")).access());
        assertEquals(OUT, addParameter(params, p().name("B").access(OUT)).access());
    }

    @Test
    void identifiersAreQuotedUnlessBasicForTheirAction() {
        // Plain uppercase names stay bare under UPPER_AS_IS and mixed case is quoted.
        // UPPER_TO_LOWERCASE lowers EMP to a bare emp, and the non-ASCII É is quoted even under
        // MIXED_AS_IS.
        assertEquals("EMP_NO1", id(null, "EMP_NO1", BasicAction.UPPER_AS_IS));
        assertEquals("\"Sal\"", id(null, "Sal", BasicAction.UPPER_AS_IS));
        assertEquals("emp", id(null, "EMP", BasicAction.UPPER_TO_LOWERCASE));
        assertEquals("\"Émp\"", id(null, "Émp", BasicAction.MIXED_AS_IS));
        assertEquals("\"EMP\"", objId("\"EMP\""));
        assertEquals("t.\"A\"", colId("t.", "A"));
        // A prefix ending in a dot stays outside the quotes, while one without a dot is joined
        // into the quoted name.
        assertEquals("\"xA\"", colId("x", "A"));
        // ROWID stays unquoted behind the prefix, and its bind is the plain :rowid.
        assertEquals("t.ROWID", rowIdId("t.", ROWID_COLUMN));
        assertEquals(":rowid", rowIdBv(ROWID_COLUMN));
        assertEquals("\"\"", quoted(null));
    }
}
