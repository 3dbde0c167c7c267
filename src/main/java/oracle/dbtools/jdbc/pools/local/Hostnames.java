package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The host names file of a pool folder, hostnames.conf, one host name a line. A pool that has one
 * is reached by its host names, never by its folder name.
 */
final class Hostnames {
    static final String HOSTNAMES_FILE = "hostnames.conf";

    private Hostnames() {
    }

    static boolean hasHostnames(Path poolFolder) {
        return Files.isRegularFile(poolFolder.resolve(HOSTNAMES_FILE));
    }
}
