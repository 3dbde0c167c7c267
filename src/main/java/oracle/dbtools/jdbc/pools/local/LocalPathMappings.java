/*
 * Builds request lookup tables from the paths files of pool folders. Builder.add reads one pool
 * folder. Pools without hostnames go into a shared table in which each listed path becomes a
 * base-path RequestMapper pointing at one pool. Pools with hostnames keep their own set of
 * mappers, which only map(request, locator) consults. A path listed by two shared-table pools is
 * dropped, and both pools are recorded as invalid so DefaultLocalTenantMapping can exclude them
 * from its pool list. Lookups scan the tables in insertion order and return the first match.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

public class LocalPathMappings {

    /**
     * A LinkedHashMap, so map(request) tries paths in the order the pool folders were read.
     */
    private final Map<RequestMapper, JDBCPoolLocator> pathMappings;
    private final Map<JDBCPoolLocator, Set<RequestMapper>> poolPathMappings;
    private final Log log;
    /**
     * Pools that shared at least one path with another pool. Their other, non-shared paths stay in
     * pathMappings.
     */
    private final Set<JDBCPoolLocator> invalidPoolLocators;

    private LocalPathMappings(Log log, Map<Paths, JDBCPoolLocator> mappings, RequestMappers mappers,
                              Map<JDBCPoolLocator, Paths> poolMappings) {
        this.log = log;
        Map<RequestMapper, JDBCPoolLocator> byPath = new LinkedHashMap<>();
        Map<JDBCPoolLocator, Set<RequestMapper>> byPool = new LinkedHashMap<>();
        Set<JDBCPoolLocator> invalidatedPools = new HashSet<>();

        // process all pools added as defaults
        for (Map.Entry<Paths, JDBCPoolLocator> entry : mappings.entrySet()) {
            Paths paths = entry.getKey();
            JDBCPoolLocator locator = entry.getValue();
            // each pool may be listed across many paths and maps to one locator
            for (String path : paths.paths()) {
                RequestMapper mapper = mappers.basePath(path);
                // The duplicated path is removed rather than kept for either pool. If A, B and C
                // all list /hr, A's entry is removed when B collides. B is never stored, so C then
                // finds the key free and keeps /hr, while A and B are marked invalid.
                if (byPath.containsKey(mapper)) {
                    JDBCPoolLocator existingLocator = byPath.remove(mapper);
                    invalidatedPools.add(existingLocator);
                    invalidatedPools.add(locator);
                    this.log.warning("The pools named: " + locator.id() + " and " + existingLocator.id()
                            + ", contain duplicated entry: " + mapper + " in paths file and will be ignored");
                } else {
                    byPath.put(mapper, locator);
                }
            }
        }

        // process all path mappings for pools added as pools
        for (Map.Entry<JDBCPoolLocator, Paths> entry : poolMappings.entrySet()) {
            JDBCPoolLocator locator = entry.getKey();
            Paths paths = entry.getValue();
            Set<RequestMapper> poolMappers = new HashSet<>();
            for (String path : paths.paths()) {
                RequestMapper mapper = mappers.basePath(path);
                poolMappers.add(mapper);
            }
            // putIfAbsent keeps the first path set for a locator. The builder has already kept
            // locators unique.
            byPool.putIfAbsent(locator, poolMappers);
        }

        pathMappings = byPath;
        poolPathMappings = byPool;
        invalidPoolLocators = invalidatedPools;
    }

    public Map<RequestMapper, JDBCPoolLocator> getMappingTable() {
        return pathMappings;
    }

    public Map<JDBCPoolLocator, Set<RequestMapper>> getPoolMappingTable() {
        return poolPathMappings;
    }

    /**
     * Overlapping base paths resolve to whichever entry was inserted first, so folder read order
     * matters.
     */
    public Optional<LocalPathMapping> map(HttpServletRequest request) {
        for (Map.Entry<RequestMapper, JDBCPoolLocator> entry : pathMappings.entrySet()) {
            if (entry.getKey().matches(request)) {
                return Optional.of(new LocalPathMapping(entry.getKey(), entry.getValue()));
            }
        }
        return Optional.empty();
    }

    /**
     * The locator is found by a linear scan using equals. Within one pool, mappers are held in a
     * HashSet, so if several match, which one is returned is unspecified.
     */
    public Optional<LocalPathMapping> map(HttpServletRequest request, JDBCPoolLocator locator) {
        for (Map.Entry<JDBCPoolLocator, Set<RequestMapper>> entry : poolPathMappings.entrySet()) {
            if (entry.getKey().equals(locator)) {
                Set<RequestMapper> mappers = entry.getValue();
                if (mappers != null) {
                    for (RequestMapper mapper : mappers) {
                        if (mapper.matches(request)) {
                            return Optional.of(new LocalPathMapping(mapper, locator));
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * True for any pool with hostnames that was registered, even if its paths file gave no paths.
     */
    public boolean hasLocalPathMappings(JDBCPoolLocator locator) {
        for (Map.Entry<JDBCPoolLocator, Set<RequestMapper>> entry : poolPathMappings.entrySet()) {
            if (entry.getKey().equals(locator)) {
                return true;
            }
        }
        return false;
    }

    public Set<JDBCPoolLocator> getInvalidPoolLocators() {
        return invalidPoolLocators;
    }

    @Override
    public String toString() {
        return "paths:[" + pathMappings + "], poolPathMappings:["
                + poolPathMappings + "]";
    }

    static Builder builder(Log log, Configuration globalSettings, Wallets wallets, LocalResourceModules localModules,
                           RequestMappers mappers) {
        return new Builder(log, globalSettings, wallets, localModules, mappers);
    }

    /**
     * Returns null when there is no pools folder. With depth 1, Files.find tests the pools folder
     * itself and its direct children. Its stream holds directory handles, so it is closed by
     * try-with-resources.
     */
    public static LocalPathMappings from(LocalDependencies deps, RequestMappers mappers) throws IOException {
        Log log = deps.log();
        Path poolsFolder = deps.poolsFolder();
        if (poolsFolder != null) {
            Builder builder = builder(deps.log(), deps.globalSettings(), deps.wallets(), deps.localModules(), mappers);
            try (Stream<Path> matches = Files.find(poolsFolder,
                    1,
                    LocalPathMappings::isTenantedPoolFolder)) {
                // add declares IOException, so the lambda has to catch it. add already logs read
                // failures and returns the builder, so one bad folder does not stop the scan.
                matches.forEachOrdered(f -> {
                    try {
                        builder.add(f);
                    } catch (IOException e) {
                        log.warning(e);
                    }
                });
                return builder.build();
            }
        }
        return null;
    }

    private static boolean isTenantedPoolFolder(Path entry, BasicFileAttributes attributes) {
        // A candidate must be a directory, a pool folder, and pass Paths.hasPaths. Folders without
        // paths never reach the builder.
        return attributes.isDirectory() && LocalPoolLocator.isPoolFolder(entry) && Paths.hasPaths(entry);
    }

    static class Builder {
        private final Configuration globalSettings;
        private final LocalResourceModules localModules;
        private final Log log;
        private final RequestMappers mappers;
        private final Map<Paths, JDBCPoolLocator> defaultPathMappings;
        private final Map<JDBCPoolLocator, Paths> poolMappings;
        private final Wallets wallets;

        private Builder(Log log, Configuration globalSettings, Wallets wallets, LocalResourceModules localModules,
                        RequestMappers mappers) {
            this.log = log;
            this.globalSettings = globalSettings;
            this.wallets = wallets;
            this.localModules = localModules;
            this.mappers = mappers;
            this.defaultPathMappings = new LinkedHashMap<>();
            this.poolMappings = new LinkedHashMap<>();
        }

        /**
         * Re-checks the folder through the locator, so direct callers of add are filtered too. A
         * failed read is logged as severe and the folder is skipped, and the builder is still
         * returned for chaining.
         */
        public Builder add(Path poolFolder) throws IOException {
            try {
                LocalPoolLocator locator = new LocalPoolLocator(globalSettings, wallets, localModules, poolFolder);
                if (!locator.isPoolFolder()) {
                    return this;
                }
                Paths paths = Paths.read(poolFolder, log);
                // The hostnames check alone decides which table the pool's paths go into.
                if (Hostnames.hasHostnames(poolFolder)) {
                    return addPoolPaths(paths, locator);
                } else {
                    return addDefaultPaths(paths, locator);
                }
            } catch (IOException e) {
                log.severe("Error while attempting to read: " + poolFolder.toAbsolutePath().toString());
                log.severe(e);
                return this;
            }
        }

        private Builder addPoolPaths(Paths paths, LocalPoolLocator locator) {
            poolMappings.putIfAbsent(locator, paths);
            return this;
        }

        /**
         * Keyed by the Paths value, so a later pool whose Paths equals an earlier one is not
         * added.
         */
        public Builder addDefaultPaths(Paths paths, JDBCPoolLocator locator) {
            defaultPathMappings.putIfAbsent(paths, locator);
            return this;
        }

        public LocalPathMappings build() {
            return new LocalPathMappings(log, defaultPathMappings, mappers, poolMappings);
        }
    }
}
