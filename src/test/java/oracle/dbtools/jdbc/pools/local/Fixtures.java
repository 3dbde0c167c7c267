/*
 * Test helpers that write configuration files into a folder and wire the local dependencies into a
 * DefaultLocalTenantMapping. Requests are faked as dynamic proxies, and a filter pass reports the
 * mapping attribute that the chain received. describe gives the common pool:basePath text the
 * assertions compare, or unmapped for null.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * Configuration folders, logs and requests for the tests.
 */
final class Fixtures {
    private Fixtures() {
    }

    /** Writes the files, given as pairs of relative path and content, into the folder. */
    static Path conf(Path folder, String... files) throws IOException {
        // Files come in path and content pairs; an odd count fails with an index out of bounds at
        // the last path.
        for (int i = 0; i < files.length; i += 2) {
            Path file = folder.resolve(files[i]);
            // Parent folders are created first so that nested paths such as databases/a/paths.conf
            // can be written; writeString replaces any existing file.
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        return folder;
    }

    /** A log that adds its warnings to the list. */
    static Log log(List<String> warnings) {
        // Only warning calls are recorded, as the text of their first argument; every other call
        // is ignored.
        return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class},
                (proxy, method, args) -> method.getName().equals("warning") && warnings.add(String.valueOf(args[0])));
    }

    static LocalDependencies deps(Path conf, Log log) throws IOException {
        // A null folder leaves the pools without global settings.
        LocalConfiguration globalSettings = conf == null ? null : new LocalConfiguration(conf);
        // The tenant mappings get their own CommandLineLog, so their warnings do not reach the
        // given log.
        return new LocalDependencies(new LocalPoolConfigDependencies(log, globalSettings, conf, new Wallets()),
                new JDBCTenantMappings(new CommandLineLog(), new TenantMappingCacheFactory()), new LocalResourceModules());
    }

    static DefaultLocalTenantMapping tenantMapping(Path conf) throws IOException {
        LocalDependencies deps = deps(conf, new CommandLineLog());
        RequestMappers mappers = new RequestMappers();
        return new DefaultLocalTenantMapping(deps, LocalPathMappings.from(deps, mappers), mappers,
                new TenantMappingCacheFactory());
    }

    /** A request for the path that keeps its attributes. */
    static HttpServletRequest request(String path) {
        // Per-request map so that an attribute set by the filter can be read back in the chain.
        Map<Object, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    // The whole path is the servlet path, and getPathInfo falls to null, so
                    // path-based code sees exactly the given path.
                    case "getServletPath", "getRequestURI" -> path;
                    case "setAttribute" -> attributes.put(args[0], args[1]);
                    case "getAttribute" -> attributes.get(args[0]);
                    // Every other method answers null.
                    default -> null;
                });
    }

    /** The pool and base path the filter hands a request for the path on with. */
    static String filter(DefaultLocalTenantMapping mapping, String path) throws IOException, ServletException {
        // A one-element array lets the chain lambda store its result; it stays not passed on if
        // the chain is never called.
        String[] passedOn = {"not passed on"};
        // The response is null, which the capturing chain never uses.
        mapping.doFilter(request(path), null,
                (req, res) -> passedOn[0] = describe((DatabaseURLMapping) req.getAttribute(DatabaseURLMapping.ATTRIBUTE)));
        return passedOn[0];
    }

    static String describe(DatabaseURLMapping mapping) {
        // The default pool's empty base path gives default: with nothing after the colon.
        return mapping == null ? "unmapped" : mapping.poolLocator().id() + ":" + mapping.basePath();
    }
}
