/*
 * Injectable holder of everything the local pool mapping classes need. Folder paths, global
 * settings, log and wallets are delegated to LocalPoolConfigDependencies, while tenant mappings
 * and resource modules are injected directly. The accessors are package-private, so only classes
 * in this package can read them.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.nio.file.Path;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class LocalDependencies {
    private final LocalPoolConfigDependencies deps;
    private final LocalResourceModules localModules;
    private final JDBCTenantMappings tenantMappings;

    @Inject
    public LocalDependencies(LocalPoolConfigDependencies deps, JDBCTenantMappings tenantMappings,
                             LocalResourceModules localModules) {
        this.deps = deps;
        this.tenantMappings = tenantMappings;
        this.localModules = localModules;
    }

    /**
     * Null when no conf folder was configured, as derived in LocalPoolConfigDependencies.
     */
    Path defaultPoolFolder() {
        return deps.defaultPoolFolder();
    }

    Configuration globalSettings() {
        return deps.globalSettings();
    }

    LocalResourceModules localModules() {
        return localModules;
    }

    Log log() {
        return deps.log();
    }

    /**
     * Also null without a conf folder; LocalPathMappings.from checks for this.
     */
    Path poolsFolder() {
        return deps.poolsFolder();
    }

    JDBCTenantMappings tenantMappings() {
        return tenantMappings;
    }

    Wallets wallets() {
        return deps.wallets();
    }

}
