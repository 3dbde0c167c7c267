/*
 * Routes HTTP requests to JDBC pool tenant mappings built from a local pools folder. Each request
 * is first checked against the path mappings read from pool paths files, and a match is served by
 * that pool's mapping; otherwise the base class filter handles it. Pool mappings are loaded lazily
 * by prefix through a cache whose loader is load(). In load(), "default" maps to the default pool
 * when its folder existed at construction, and any other prefix maps to the same-named subfolder
 * if it is a pool folder without hostnames. The dispatcher is given refresh, which refreshes the
 * cached default entry.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMapping;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingDispatcher;

public class DefaultLocalTenantMapping extends DatabaseTenantMappingBase {
    /**
     * Together with defaultPoolMapper, this is null when the default pool folder did not exist at
     * construction; load() then treats the prefix "default" like any other folder name.
     */
    private final LocalPoolLocator defaultPoolLocator;

    private final RequestMapper defaultPoolMapper;
    private final Configuration globalSettings;
    private final LocalResourceModules localModules;
    private final LocalPoolRequestMappers mappers;
    private final LocalPathMappings pathMappings;
    private final Path poolsFolder;
    private final JDBCTenantMappings tenantMappings;

    private final Wallets wallets;

    /**
     * Keyed by prefix (a pool folder name or "default"), with entries produced on demand by
     * load().
     */
    protected final transient TenantMappingCache<String, DatabaseTenantMapping> cache;
    private static final String DEFAULT_POOL_PREFIX = "default";

    protected final transient TenantMappingDispatcher<DatabaseTenantMapping> defaultTenantMappingDispatcher;

    public DefaultLocalTenantMapping(LocalDependencies deps, LocalPathMappings pathMappings, RequestMappers requestMappers,
                                     TenantMappingCacheFactory cacheFactory) {
        super(deps.log(), cacheFactory);
        tenantMappings = deps.tenantMappings();
        globalSettings = deps.globalSettings();
        poolsFolder = deps.poolsFolder();
        mappers = new LocalPoolRequestMappers(deps.log(), requestMappers);
        this.pathMappings = pathMappings;
        wallets = deps.wallets();
        localModules = deps.localModules();

        cache = cacheFactory.getTenantMappingCache(prefix -> load(prefix));

        LocalPoolLocator locator = null;
        RequestMapper mapper = null;
        Path defaultPoolFolder = deps.defaultPoolFolder();
        // The default pool is only wired when its folder exists now. It is paired with the anyPath
        // mapper from requestMappers rather than one derived from the folder.
        if (Files.exists(defaultPoolFolder)) {
            locator = locator(defaultPoolFolder);
            mapper = requestMappers.anyPath();
        }

        defaultPoolLocator = locator;
        defaultPoolMapper = mapper;
        // The dispatcher receives refresh, which ignores the request and asks the cache to refresh
        // the "default" entry.
        this.defaultTenantMappingDispatcher = new TenantMappingDispatcher<>(log, this::refresh);

    }

    @Override
    public DatabaseURLMapping databaseMapping() {
        // Both a missing default pool and an IOException from the cache lookup give null. The cast
        // assumes the cached default mapping is a DatabaseTenantMappingBase.
        try {
            DatabaseTenantMapping defaultPool = getDefaultTenantMapping();
            if (defaultPool == null) {
                return null;
            }
            return ((DatabaseTenantMappingBase) defaultPool).databaseMapping();
        } catch (IOException e) {
            return null;
        }

    }

    private DatabaseTenantMapping getDefaultTenantMapping() throws IOException {
        // An empty Optional from the cache is turned into null for callers.
        Optional<DatabaseTenantMapping> child = cache.mapping(DEFAULT_POOL_PREFIX, true);
        if (child.isPresent()) {
            return child.get();
        }
        return null;
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Here paths-file mappings take precedence over the base filter. resolve() uses the
        // same order, so keep the two in sync deliberately.
        JDBCTenantMapping pathMapping = mapUrlPath(request);
        if (pathMapping != null) {
            // special mapping for a particular path within a local pool
            pathMapping.doFilter(request, response, chain);
        } else {
            super.doFilter(request, response, chain);
        }
    }

    /**
     *
     * @return All PoolLocators from local configuration, excluding invalid ones.
     * @throws IllegalStateException if the pools folder cannot be listed.
     */
    public Set<JDBCPoolLocator> poolLocators() {
        // Only direct children of the pools folder are listed. The stream from Files.list holds a
        // directory handle, so it is closed by try-with-resources. Locators are excluded by
        // equality with those in the invalid set, so two pools that share a path in their paths
        // files are left out here.
        try (Stream<Path> children = java.nio.file.Files.list(poolsFolder)) {
            Set<JDBCPoolLocator> invalidPoolLocators = pathMappings.getInvalidPoolLocators();
            return children.filter(Files::isDirectory)
                    .filter(LocalPoolLocator::isPoolFolder)
                    .map(this::locator).filter(locator -> !invalidPoolLocators.contains(locator))
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            // The checked exception is wrapped, so callers see an unchecked failure instead of an
            // empty set.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves through the mappings from the URL paths files first, then falls back to the
     * base mapping, in the order doFilter serves the request.
     */
    @Override
    public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
        // check for mapping by path from URL paths file
        JDBCTenantMapping pathMapping = mapUrlPath(request);
        // A path mapping wins even when the base mapping would also match, mirroring doFilter.
        if (pathMapping != null) {
            return pathMapping.databaseMapping();
        }

        // then let the base mapping resolve the request, null when no mapping matched
        return super.resolve(request);
    }

    /**
     * Dispatches the request to the mapping of the default pool.
     */
    protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // getDefaultTenantMapping may yield null when no default pool exists, and that null is
        // passed to the dispatcher unchanged.
        defaultTenantMappingDispatcher.dispatch(getDefaultTenantMapping(),request, response, chain);
    }

    /**
     * A null prefix gives empty. For "hr", the folder poolsFolder/hr is mapped only if it is a
     * pool folder with no hostnames; otherwise the result is empty. "default" goes through the
     * folder lookup when the default pool was not wired at construction.
     */
    protected Optional<DatabaseTenantMapping> load(final String prefix) {
        if (prefix != null) {
            if (prefix.equals(DEFAULT_POOL_PREFIX) && (defaultPoolMapper != null && defaultPoolLocator != null)) {
                return Optional.of(tenantMappings.mapping(defaultPoolMapper, defaultPoolLocator));
            }
            Path maybePoolFolder = poolsFolder.resolve(prefix);
            if (isMappable(maybePoolFolder)) {
                return Optional.of(mapPoolFolder(maybePoolFolder));
            }
        }
        return Optional.empty();
    }

    /**
     * Folders with hostnames are excluded here. LocalPathMappings keeps them in its per-pool table
     * instead of mapping them by prefix.
     */
    private boolean isMappable(Path maybePoolFolder) {
        return LocalPoolLocator.isPoolFolder(maybePoolFolder)
                && !Hostnames.hasHostnames(maybePoolFolder);
    }

    private LocalPoolLocator locator(Path poolFolder) {
        return new LocalPoolLocator(globalSettings, wallets, localModules, poolFolder);
    }

    /**
     * Unlike the default pool, the request mapper here is derived from the pool folder by
     * LocalPoolRequestMappers.
     */
    private JDBCTenantMapping mapPoolFolder(Path poolFolder) {
        LocalPoolLocator locator = locator(poolFolder);
        RequestMapper mapper = mappers.mapper(poolFolder);
        return tenantMappings.mapping(mapper, locator);
    }

    /**
     * Takes the first matching path entry in the order the paths files were read, and builds a
     * tenant mapping from it on each call.
     */
    private JDBCTenantMapping mapUrlPath(HttpServletRequest request) {
        Optional<LocalPathMapping> match = pathMappings.map(request);
        if (match.isPresent()) {
            return tenantMappings.mapping(match.get().getMapper(),
                    match.get().getPoolLocator());
        }
        return null;
    }

    private final Optional<DatabaseTenantMapping> refresh(HttpServletRequest request, DatabaseTenantMapping existing) {
        return cache.refresh(DEFAULT_POOL_PREFIX,existing);
    }

}
