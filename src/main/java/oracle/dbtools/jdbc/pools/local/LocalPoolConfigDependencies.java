/*
 * Holds the configuration inputs for local pools. It derives the pools folder as "databases/"
 * under the conf folder and the default pool folder as "default" inside it, both null when no conf
 * folder is injected. remove and set write to the settings only when they are a
 * LocalConfiguration, and otherwise do nothing. A successful set also creates the pools folder if
 * it is missing.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class LocalPoolConfigDependencies {
    private final Path defaultPoolFolder;
    private final Configuration globalSettings;
    private final transient LocalConfiguration localConf;
    private final Log log;
    private final Path poolsFolder;
    private final Wallets wallets;
    static final String JDBC_POOLS_FOLDER = "databases/";
    private static final String DEFAULT_POOL_FOLDER = "default";


    @Inject
    public LocalPoolConfigDependencies(CommandLineLog commandLineLog, Configuration globalSettings, @Named("conf-folder") @Optional Path confFolder, Wallets wallets) {
        // The injected constructor passes the command-line log on as the plain Log the other
        // constructor takes.
        this((Log) commandLineLog, globalSettings, confFolder, wallets);
    }

    public LocalPoolConfigDependencies(Log log, Configuration globalSettings, Path confFolder, Wallets wallets) {
        this.log = log;
        this.globalSettings = globalSettings;
        // For a conf folder /conf, this gives /conf/databases/, and the default pool folder
        // becomes /conf/databases/default.
        this.poolsFolder = confFolder == null ? null : confFolder.resolve(JDBC_POOLS_FOLDER);
        this.defaultPoolFolder = poolsFolder == null ? null : poolsFolder.resolve(DEFAULT_POOL_FOLDER);
        this.wallets = wallets;
        // Null unless the settings are a LocalConfiguration, which turns remove and set into
        // no-ops.
        this.localConf = (globalSettings instanceof LocalConfiguration) ? (LocalConfiguration)globalSettings : null;
    }

    public void remove(String name) throws IOException {
        if (localConf != null) {
            localConf.remove(name);
        }
    }

    public void set(String name, String value) throws IOException {
        if (localConf != null) {
            localConf.set(name, value);
            // Runs only after a successful write, so a configured instance gets a pools folder
            // that later listings and scans can read. remove does not do this.
            checkDatabasesFolder();
        }
    }

    public Path defaultPoolFolder() {
        return defaultPoolFolder;
    }

    public Configuration globalSettings() {
        return globalSettings;
    }

    public Log log() {
        return log;
    }

    public Path poolsFolder() {
        return poolsFolder;
    }

    public Wallets wallets() {
        return wallets;
    }

    private void checkDatabasesFolder() throws IOException {
        if (poolsFolder != null && !Files.exists(poolsFolder)) {
            Files.mkdirs(poolsFolder);
        }
    }

}
