package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Locates a pool by its folder under the pools folder; the folder's name is the pool's id. Two
 * locators are equal when they locate the same folder. It is given the settings, wallets and
 * modules the pool is served with; locating the pool needs only its folder.
 */
class LocalPoolLocator implements JDBCPoolLocator {
    static final String POOL_FILE = "pool.xml";
    private final Path poolFolder;

    LocalPoolLocator(Configuration globalSettings, Wallets wallets, LocalResourceModules localModules,
                     Path poolFolder) {
        this.poolFolder = poolFolder.toAbsolutePath().normalize();
    }

    /**
     * A pool folder is a folder that holds a pool.xml.
     */
    static boolean isPoolFolder(Path folder) {
        return folder != null && Files.isRegularFile(folder.resolve(POOL_FILE));
    }

    boolean isPoolFolder() {
        return isPoolFolder(poolFolder);
    }

    @Override
    public String id() {
        return poolFolder.getFileName().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalPoolLocator && poolFolder.equals(((LocalPoolLocator) other).poolFolder);
    }

    @Override
    public int hashCode() {
        return poolFolder.hashCode();
    }

    @Override
    public String toString() {
        return id();
    }
}
