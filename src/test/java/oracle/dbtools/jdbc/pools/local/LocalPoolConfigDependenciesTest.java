/*
 * Checks that LocalPoolConfigDependencies writes set and removed keys to global/settings.xml when
 * its configuration is a LocalConfiguration over the folder, and writes nothing for another
 * Configuration.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;

class LocalPoolConfigDependenciesTest {

    @Test
    void setWritesTheGlobalSettingsFileAndRemoveDeletesTheKey(@TempDir Path conf) throws Exception {
        // A settings file with one key, kept, shows that set and remove leave other entries alone.
        Fixtures.conf(conf, "global/settings.xml", "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
                + "<properties><entry key=\"kept\">1</entry></properties>");
        LocalPoolConfigDependencies deps = new LocalPoolConfigDependencies(new CommandLineLog(),
                new LocalConfiguration(conf), conf, null);

        deps.set("db.hostname", "localhost");
        assertTrue(Files.isDirectory(conf.resolve("databases")));
        // Values are read through a new LocalConfiguration, not the one held by deps, so the check
        // does not go through deps.
        assertEquals("localhost", new LocalConfiguration(conf).get("db.hostname"));
        assertEquals("1", new LocalConfiguration(conf).get("kept"));

        deps.remove("db.hostname");
        assertEquals(Set.of("kept"), new LocalConfiguration(conf).keys());
    }

    @Test
    void otherConfigurationsAreNotWritten(@TempDir Path conf) throws Exception {
        // This Configuration answers no keys and is not a LocalConfiguration, so deps has nothing
        // to write to.
        Configuration other = new Configuration() {
            public String get(String key) {
                return null;
            }

            public Set<String> keys() {
                return Set.of();
            }
        };
        LocalPoolConfigDependencies deps = new LocalPoolConfigDependencies(new CommandLineLog(), other, conf, null);
        deps.set("db.hostname", "localhost");
        deps.remove("db.hostname");
        // Try-with-resources closes the listing; a count of zero means set did not even create the
        // databases folder.
        try (var written = Files.list(conf)) {
            assertEquals(0, written.count());
        }
    }
}
