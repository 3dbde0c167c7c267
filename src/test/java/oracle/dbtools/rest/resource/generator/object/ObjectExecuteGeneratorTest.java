/*
 * Serves Java functions of this class over HTTP through ObjectExecuteGenerator. Each static method
 * is registered as a database alias and described by JDBCCallableGeneratorMetadata, and an
 * embedded Jetty servlet picks the metadata by request path and hands the request to the
 * generator. The test checks the generated PL/SQL call and the JSON bodies for number, CLOB,
 * binary and non-finite results. It also checks that the call is committed, how a duplicate key
 * and a bad number are reported, and that tabular metadata is rejected.
 */
package oracle.dbtools.rest.resource.generator.object;

import static oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularResourcesTest.database;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata.Argument;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

public class ObjectExecuteGeneratorTest {
    public static BigDecimal addNums(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    /**
     * Only ID is declared as an argument below, so the Connection parameter receives no request
     * value. The inserted row is what the commit check counts, and the returned id becomes the
     * result.
     */
    public static BigDecimal addDept(Connection conn, BigDecimal id) throws SQLException {
        try (PreparedStatement insert = conn.prepareStatement("insert into dept values (?)")) {
            insert.setBigDecimal(1, id);
            insert.executeUpdate();
        }
        return id;
    }

    public static Clob note(Connection conn) throws SQLException {
        Clob note = conn.createClob();
        note.setString(1, "note: ab");
        return note;
    }

    /**
     * These are the ASCII bytes of HELLO, expected back as the base64 text SEVMTE8=.
     */
    public static byte[] digest() {
        return "HELLO".getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * This is double division, so b = 0 yields Infinity rather than an exception, and the JSON
     * body carries it as a string.
     */
    public static double ratio(BigDecimal a, BigDecimal b) {
        return a.doubleValue() / b.doubleValue();
    }

    /**
     * The RESULT argument is OUT and bound as the return value; its alias names the JSON member,
     * and without one the member is result, as the /dept and /ratio checks show. Each other
     * argument is a BigDecimal input.
     */
    private static JDBCCallableGeneratorMetadata function(String name, String resultAlias, Class<?> resultType,
                                                          String... arguments) {
        JDBCCallableGeneratorMetadata.Builder<?> function = JDBCCallableGeneratorMetadata.builderForCallable();
        function.objectName(name).argument(Argument.builder().name("RESULT").aliasing(resultAlias).type(resultType)
                                           .direction(ParameterAccess.OUT).bindingMode(BindingMode.RETURN).build());
        for (String argument : arguments) {
            function.argument(Argument.builder().name(argument).type(BigDecimal.class).build());
        }
        return function.build();
    }

    /**
     * Joins status and body so that one assertion checks both.
     */
    private static String get(String url) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        return response.statusCode() + " " + response.body();
    }

    @Test
    void executesFunctionWithRequestValuesAndCommits() throws Exception {
        String alias = "create alias %s for \"" + getClass().getName() + ".%s\"";
        // The database gets the dept table and one alias per static method, each naming this class
        // and method.
        Connection conn = database(19, "create table dept(id number primary key)",
            String.format(alias, "ADD_NUMS", "addNums"), String.format(alias, "ADD_DEPT", "addDept"),
            String.format(alias, "NOTE", "note"), String.format(alias, "DIGEST", "digest"), String.format(alias, "RATIO", "ratio"));
        // With autocommit off, the row inserted by /dept is visible on a second connection only if
        // the generator commits.
        conn.setAutoCommit(false);
        ObjectExecuteGenerator generator = new ObjectExecuteGenerator(conn, new JDBCResourcesProvider(conn, new JDBCStatements()),
            new JDBCCollectionResources(), ObjectGenericStatements.INSTANCE);
        Map<String, JDBCCallableGeneratorMetadata> functions =
            Map.of("/add", function("ADD_NUMS", "sum", BigDecimal.class, "A", "B"), "/dept", function("ADD_DEPT", null, BigDecimal.class, "ID"),
                   "/note", function("NOTE", "note", Clob.class), "/digest", function("DIGEST", "digest", byte[].class),
                   "/ratio", function("RATIO", null, Double.class, "A", "B"));
        // Arguments become quoted binds, and the result bind is assigned from the call.
        assertEquals("begin \n:\"RESULT\" := \"ADD_NUMS\"(\n :\"A\",\n :\"B\"\n);\nend;",
                     ObjectGenericStatements.INSTANCE.execute(functions.get("/add")).content());
        // Port 0 lets the system pick a free port, which is read back from the connector below.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response)
                throws java.io.IOException, javax.servlet.ServletException {
                try {
                    generator.service(functions.get(request.getPathInfo()), request, response);
                }
                catch (ServletResponseException e) {
                    response.sendError(e.statusCode(), e.getMessage());
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
            // Query parameters a and b fill arguments A and B: 3 + 4 gives 7 under the alias sum.
            assertEquals("200 {\"sum\":7}", get(base + "/add?a=3&b=4"));
            assertEquals("200 {\"result\":10}", get(base + "/dept?id=10"));
            // a CLOB as its text, binary as base64, a number that is not finite as a string
            assertEquals("200 {\"note\":\"note: ab\"}", get(base + "/note"));
            assertEquals("200 {\"digest\":\"SEVMTE8=\"}", get(base + "/digest"));
            assertEquals("200 {\"result\":\"Infinity\"}", get(base + "/ratio?a=1&b=0"));
            // A separate connection to the same URL sees only committed rows.
            try (Connection other = DriverManager.getConnection(conn.getMetaData().getURL());
                 ResultSet rs = other.createStatement().executeQuery("select count(*) from dept")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1), "committed");
            }
            // a duplicate key through IntegrityConstraintViolations, a bad number through AutoRestGeneratorErrors
            String duplicate = get(base + "/dept?id=10");
            assertTrue(duplicate.startsWith("400 ") && duplicate.contains("database reported error 23505: "));
            String badNumber = get(base + "/add?a=x&b=4");
            // The message names the argument a and the rejected value x.
            assertTrue(badNumber.startsWith("400 ") && badNumber.contains("DataTypeException: The value of a is not a number: x"));
        }
        finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
        JDBCTabularGeneratorMetadata.Builder<?> table = JDBCTabularGeneratorMetadata.builderForTabular();
        // Tabular metadata is refused before the null request and response are used.
        assertThrows(IllegalArgumentException.class, () -> generator.service(table.build(), null, null));
    }
}
