/*
 * Tests DefaultLocalTenantMapping over a configuration folder, both behind a real Jetty server and
 * through direct doFilter and resolve calls. A request's first path segment selects the pool
 * folder of that name, with that segment as base path. A paths.conf line maps its path to its own
 * pool first. A pool with hostnames.conf is not reached by prefix, and other requests go to the
 * default pool. With no default pool they go on unmapped, until a default pool is configured and
 * the dispatcher refreshes.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;

class DefaultLocalTenantMappingTest {
    /**
     * Shared by the tests in this class and written once before them.
     */
    @TempDir
    static Path conf;

    @BeforeAll
    static void writeConf() throws IOException {
        // Files come as path and content pairs. Pool a claims /api and /b/sub, the latter
        // overlapping pool b. Pool h is tied to a hostname, and plain has no pool.xml.
        Fixtures.conf(conf, "databases/default/pool.xml", "", "databases/sales/pool.xml", "", "databases/b/pool.xml", "",
                "databases/a/pool.xml", "", "databases/a/paths.conf", "/api\n/b/sub\n",
                "databases/h/pool.xml", "", "databases/h/hostnames.conf", "h.example\n", "databases/plain/x", "");
    }

    /** The echo servlet after the filter writes the mapping the request was handed on with. */
    static class Echo extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Writes pool id and base path, or unmapped, for the mapping attribute the filter set.
            response.getWriter().print(Fixtures.describe((DatabaseURLMapping) request.getAttribute(DatabaseURLMapping.ATTRIBUTE)));
        }
    }

    @Test
    void routesHttpRequestsToPools() throws Exception {
        DefaultLocalTenantMapping mapping = Fixtures.tenantMapping(conf);
        // Port 0 lets the system pick a free port, read back from the connector below.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        // The mapping filters every request on its first dispatch, ahead of the echo servlet.
        context.addFilter(new FilterHolder(mapping), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new Echo()), "/*");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // Cases: sales by its first segment with base /sales, a through paths.conf, and both
            // the root and an unknown segment to default with an empty base path.
            for (String[] expected : new String[][] {{"/sales/orders/1", "sales:/sales"}, {"/api/q", "a:/api"},
                    {"/", "default:"}, {"/elsewhere", "default:"}}) {
                try (InputStream in = new URL(base + expected[0]).openStream()) {
                    assertEquals(expected[1], new String(in.readAllBytes(), StandardCharsets.UTF_8), expected[0]);
                }
            }
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server running.
            server.stop();
        }
        // Only folders with pool.xml are pools, so plain is missing; Set.of and TreeSet compare
        // equal by content.
        assertEquals(Set.of("a", "b", "default", "h", "sales"), mapping.poolLocators().stream()
                .map(JDBCPoolLocator::id).collect(Collectors.toCollection(TreeSet::new)));
        assertEquals("default:", Fixtures.describe(mapping.databaseMapping()));
    }

    @Test
    void hostnamePoolsAreNeverMappedByPrefix() throws Exception {
        DefaultLocalTenantMapping mapping = Fixtures.tenantMapping(conf);
        // Pool h exists, yet /h/1 goes to default because h's hostnames.conf keeps it from prefix
        // mapping.
        assertEquals("default:", Fixtures.filter(mapping, "/h/1"));
        assertEquals("default:", Fixtures.describe(mapping.resolve(Fixtures.request("/h/1"))));
    }

    @Test
    void doFilterAndResolvePreferPathsFiles() throws Exception {
        DefaultLocalTenantMapping mapping = Fixtures.tenantMapping(conf);
        // /b/sub/1 would reach pool b by its first segment; a's paths.conf line wins, and filter
        // and resolve agree.
        assertEquals("a:/b/sub", Fixtures.filter(mapping, "/b/sub/1"));
        assertEquals("a:/b/sub", Fixtures.describe(mapping.resolve(Fixtures.request("/b/sub/1"))));
        assertEquals("a:/api", Fixtures.filter(mapping, "/api/q"));
        assertEquals("a:/api", Fixtures.describe(mapping.resolve(Fixtures.request("/api/q"))));
    }

    @Test
    void withoutDefaultPoolOtherRequestsGoOnUnmapped(@TempDir Path other) throws Exception {
        // A second folder with no default pool.
        Fixtures.conf(other, "databases/sales/pool.xml", "", "databases/a/pool.xml", "", "databases/a/paths.conf", "/api\n");
        DefaultLocalTenantMapping mapping = Fixtures.tenantMapping(other);
        assertNull(mapping.databaseMapping());
        // Without a default, the chain is still called but no mapping attribute is set.
        assertEquals("unmapped", Fixtures.filter(mapping, "/elsewhere"));
        assertNull(mapping.resolve(Fixtures.request("/elsewhere")));
        assertEquals("a:/api", Fixtures.describe(mapping.resolve(Fixtures.request("/api/q"))));
        assertEquals("sales:/sales", Fixtures.filter(mapping, "/sales/1"));

        // a default pool configured later is found when the dispatcher refreshes its entry
        Fixtures.conf(other, "databases/default/pool.xml", "");
        // Only the pool id before the colon is compared.
        assertEquals("default", Fixtures.filter(mapping, "/elsewhere").split(":")[0]);
    }
}
