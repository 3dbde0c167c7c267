package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The base paths listed in a pool folder's paths.conf, one a line. Two are equal when they list
 * the same paths.
 */
record Paths(List<String> paths) {
    static final String PATHS_FILE = "paths.conf";

    static boolean hasPaths(Path poolFolder) {
        return Files.isRegularFile(poolFolder.resolve(PATHS_FILE));
    }

    /**
     * Blank lines are skipped, and a path listed more than once is read once.
     */
    static Paths read(Path poolFolder, Log log) throws IOException {
        Set<String> paths = new LinkedHashSet<>();
        for (String line : Files.readAllLines(poolFolder.resolve(PATHS_FILE))) {
            if (!line.isBlank()) {
                paths.add(line.trim());
            }
        }
        return new Paths(List.copyOf(paths));
    }
}
