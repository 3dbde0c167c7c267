/*
 * Runs the library's pieces one after another against one in-memory H2 database in Oracle mode,
 * printing what each produces. One RefreshablePoolDataSource serves every database step and gets
 * newer configurations through the latest reference: it seeds dictionary and metadata rows, reads
 * schema overrides, reloads after a password change, and later backs the statement generators and
 * the function call. A temporary configuration folder supplies the pool folders, the path table
 * and the tenant filter behind the first Jetty server, and a second server runs ADD_NUMS through
 * the execute generator. The seeding block must run first, because the later steps read the rows
 * it writes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Clock;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.config.db.ConfiguredPoolDataSourceImplLoader;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePoolConfiguration;
import oracle.dbtools.common.config.db.RefreshablePoolDataSource;
import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.jdbc.pools.local.DefaultLocalTenantMapping;
import oracle.dbtools.jdbc.pools.local.LocalDependencies;
import oracle.dbtools.jdbc.pools.local.LocalPathMappings;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfigDependencies;
import oracle.dbtools.jdbc.pools.local.LocalResourceModules;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.generator.object.ObjectExecuteGenerator;
import oracle.dbtools.rest.resource.generator.object.ObjectStatementGenerator;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata.Argument;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularResources;
import oracle.dbtools.stub.OracleStandInConnection;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * Wires the library's classes as the server would and runs each job once, on H2 in Oracle mode
 * (the stand-in of stubs/) and a configuration folder in a temporary folder.
 */
public class Example {
    /**
     * Target of the H2 alias ADD_NUMS created in main. H2 calls it by class and method name, so it
     * must stay public and static. A null argument throws NullPointerException; 3 and 4 give 7.
     */
    public static BigDecimal addNums(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    public static void main(String[] args) throws Exception {
        Log log = new CommandLineLog();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
        // without it the tables seeded below would vanish between borrows.
        String url = "jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1";

        // the settings, found by reflection over the provided classes
        TypeReflections types = new TypeReflections(JDBCSettings.class);
        // Only settings whose canOverride() is true are printed. SchemaOverride is built from the
        // same TypeReflections further down.
        types.singletons().qualifiedInstances(ConfigurationSetting.class).stream().filter(q -> q.get().canOverride())
             .forEach(q -> System.out.println("overridable setting: " + q.qualifier().name()));

        // a pool data source over the database, refreshed when its configuration changes
        ConfiguredPoolDataSourceImplLoader loader = new ConfiguredPoolDataSourceImplLoader();
        // No creation time is set, so created stays null. Equality looks only at the settings from
        // settings(url, "pw"), not at the identifier.
        DatabasePoolConfiguration conf = DatabasePoolConfiguration.builder(new DataSourceIdentifier("example"))
            .conf(settings(url, "pw")).build();
        // The pool reads this reference through latest::get when it looks for a newer
        // configuration; it starts as the loaded configuration itself.
        AtomicReference<Configuration> latest = new AtomicReference<>(conf);
        RefreshablePoolDataSource pool =
            new RefreshablePoolDataSource(log, Clock.systemUTC(), loader.load(conf), latest::get, loader);
        // The first connection creates the H2 database with user sa and password pw, and closing
        // it at the end of the block hands it back to the pool.
        try (Connection conn = pool.getConnection(); Statement stmt = conn.createStatement()) {
            System.out.println("connection: " + conn.getMetaData().getURL());
            // The inserts below write into the ords_metadata and sys tables this script creates,
            // so it has to run first.
            stmt.execute("RUNSCRIPT FROM 'classpath:/oracle_dictionary.sql'");
            // These are the schema's property rows that overrides.conf(pool) reads later;
            // jdbc.MaxLimit is 5 here, apart from the 30 written to the configuration folder.
            stmt.execute("insert into ords_metadata.user_ords_properties (\"KEY\", \"VALUE\", visibility) values"
                         + " ('restEnabledSql.active', 'true', 'PUBLIC'), ('jdbc.MaxLimit', '5', 'PUBLIC')");
            stmt.execute("create table emp(empno number(4) primary key, ename varchar2(10))");
            // Invisible columns are left out of SELECT * and out of inserts without a column list.
            stmt.execute("create table emp_dv(data json, object_resid varchar2(99) invisible,"
                         + " object_etag varchar2(99) invisible)");
            // Ids 1 and 2 are the ones the metadata loop below requests, so the two must stay in
            // step.
            stmt.execute("insert into ords_metadata.user_ords_enabled_objects values (1, 'EMP', 'emp', 'TABLE'),"
                         + " (2, 'EMP_DV', 'empdv', 'VIEW')");
            // These two rows describe EMP_DV as a JSON duality view over EMP with one EMPNO
            // column.
            stmt.execute("insert into sys.user_json_duality_views values ('EMP_DV', 'EMP')");
            stmt.execute("insert into sys.user_json_duality_view_tab_cols values"
                         + " ('EMP_DV', 'EMP', 'EMPNO', 'NUMBER', 22, 'empno', 1)");
            // The class has no package, so its plain name resolves for the alias.
            stmt.execute("create alias ADD_NUMS for \"Example.addNums\"");
        }

        // the schema's overrides of overridable settings
        SchemaOverride overrides = new SchemaOverride(log, new CacheConfigurations(), types);
        // The rows inserted above are visible here because JDBC connections autocommit by default.
        System.out.println("schema overrides: " + overrides.conf(pool).keys());

        pool.refresh();
        System.out.println("refresh count after an unchanged configuration: " + pool.refreshCount());
        // The password is changed over a connection that stays borrowed for the whole block.
        // latest is set before the next borrow so that a reload finds the new password.
        try (Connection held = pool.getConnection(); Statement stmt = held.createStatement()) {
            stmt.execute("alter user sa set password 'changed'");
            latest.set(settings(url, "changed"));
            // the next new connection is refused the old password: the pool reloads from the latest configuration
            pool.getConnection().close();
        }
        System.out.println("refresh count after the password changed: " + pool.refreshCount());

        // a global setting written to and removed from the configuration folder
        Path confFolder = Files.createTempDirectory("example-conf");
        LocalPoolConfigDependencies poolDeps =
            new LocalPoolConfigDependencies(log, new LocalConfiguration(confFolder), confFolder, new Wallets());
        // Reading back through a new LocalConfiguration over the same folder shows what set wrote
        // there. The databases/ check shows whether set created the pools folder.
        poolDeps.set("jdbc.MaxLimit", "30");
        System.out.println("jdbc.MaxLimit after set: " + new LocalConfiguration(confFolder).get("jdbc.MaxLimit")
                           + ", databases/ exists: " + Files.isDirectory(confFolder.resolve("databases")));
        poolDeps.remove("jdbc.MaxLimit");
        System.out.println("jdbc.MaxLimit after remove: " + new LocalConfiguration(confFolder).get("jdbc.MaxLimit"));

        // the paths files of the pools
        for (String file : new String[] {"default/pool.xml", "sales/pool.xml", "hr/pool.xml", "hr/paths.conf"}) {
            // Files.writeString does not create folders, so each pool folder is made first;
            // repeating the call for hr's second file is harmless.
            Files.createDirectories(poolDeps.poolsFolder().resolve(file).getParent());
            // Each pool.xml is left empty, and hr's paths.conf lists the path /people.
            Files.writeString(poolDeps.poolsFolder().resolve(file), file.endsWith("paths.conf") ? "/people\n" : "");
        }
        LocalDependencies deps = new LocalDependencies(poolDeps,
            new JDBCTenantMappings(new CommandLineLog(), new TenantMappingCacheFactory()), new LocalResourceModules());
        RequestMappers mappers = new RequestMappers();
        // The table is built from the pool folders and path files just written, so they must exist
        // before this call.
        LocalPathMappings pathMappings = LocalPathMappings.from(deps, mappers);
        System.out.println("path table: " + pathMappings.getMappingTable());

        // requests routed to pools by the filter, the servlet after it sees the mapping
        DefaultLocalTenantMapping tenants =
            new DefaultLocalTenantMapping(deps, pathMappings, mappers, new TenantMappingCacheFactory());
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        // The filter runs only on direct requests and before the servlet, which reads the
        // DatabaseURLMapping stored under DatabaseURLMapping.ATTRIBUTE.
        context.addFilter(new FilterHolder(tenants), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                DatabaseURLMapping mapping = (DatabaseURLMapping)request.getAttribute(DatabaseURLMapping.ATTRIBUTE);
                response.getWriter().print("pool " + mapping.poolLocator().id() + ", base path '" + mapping.basePath() + "'");
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        String base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
        // The paths are one listed in hr/paths.conf, one starting with a pool folder name, and one
        // matching neither.
        for (String path : new String[] {"/people/1", "/sales/orders", "/anything"}) {
            System.out.println(path + " -> " + get(base + path));
        }
        server.stop();

        // the metadata of enabled objects and their generated statements
        Connection oracle = OracleStandInConnection.of(pool.getConnection(), 19);
        JDBCTabularResources objects = new JDBCTabularResources(oracle, new JDBCStatements(), new Statements(),
            new ExecutionTimers(log));
        for (int id = 1; id <= 2; id++) {
            // The cast assumes tabular metadata for both the table (id 1) and the view (id 2).
            JDBCTabularGeneratorMetadata metadata = (JDBCTabularGeneratorMetadata)objects.generatorMetadata(
                new JDBCChosenResource(id, "object/item", RoutePattern.of("object/:id"), 25, true));
            System.out.println(metadata.getClass().getSimpleName() + " " + metadata.objectName() + ": key "
                               + metadata.keyFields() + ", route " + metadata.pattern());
            ObjectStatementGenerator statements = metadata.objectStatementGenerator();
            System.out.println("item query:\n" + statements.itemQuery(metadata).content());
            System.out.println("update:\n" + statements.updateItem(metadata).content());
        }

        // a function executed through the generator, its result written as JSON
        JDBCCallableGeneratorMetadata.Builder<?> function = JDBCCallableGeneratorMetadata.builderForCallable();
        // RESULT is the return value, under the alias sum. A and B get no explicit alias;
        // upper-case names like these are the kind AliasingGenerator.NAME2ALIASING lowers to a and
        // b, matching the query parameters.
        function.objectName("ADD_NUMS")
                .argument(Argument.builder().name("RESULT").aliasing("sum").type(BigDecimal.class)
                          .direction(ParameterAccess.OUT).bindingMode(BindingMode.RETURN).build())
                .argument(Argument.builder().name("A").type(BigDecimal.class).build())
                .argument(Argument.builder().name("B").type(BigDecimal.class).build());
        ObjectExecuteGenerator execute = new ObjectExecuteGenerator(oracle,
            new JDBCResourcesProvider(oracle, new JDBCStatements()), new JDBCCollectionResources(),
            function.build().objectStatementGenerator());
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // doGet here may throw only IOException, so any other failure from service is
                // wrapped in one.
                try {
                    execute.service(function.build(), request, response);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
        System.out.println("ADD_NUMS(3, 4) -> " + get(base + "/add?a=3&b=4"));
        server.stop();
        oracle.close();

        // a failure of a generated resource mapped to its HTTP status
        System.out.println("etag error 40896 -> HTTP " + AutoRestGeneratorErrors.getInstance()
            .handle(new SQLException("ORA-40896: stale etag", "99999", 40896)).statusCode());
    }

    /**
     * The two configurations built here differ only in password, which makes the changed one
     * unequal to the loaded one.
     */
    private static ConfigurationMap settings(String url, String password) {
        return ConfigurationMap.builder().add(JDBCSettings.CUSTOM_URL, url).add(JDBCSettings.USER, "sa")
                               .add(JDBCSettings.PASSWORD, password).build();
    }

    /**
     * For an HTTP error status, openStream throws an IOException instead of returning the body,
     * and main lets it propagate. The body is decoded as UTF-8.
     */
    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
