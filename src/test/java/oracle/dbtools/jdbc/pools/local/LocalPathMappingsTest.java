/*
 * Builds LocalPathMappings from a temporary folder whose databases/<pool> folders hold pool.xml,
 * paths.conf and hostnames.conf files. It then checks the tables filled, the pools rejected, the
 * one warning logged and how requests map to pools. The from helper collects log messages in a
 * list, and locator builds a locator from a pool folder alone.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMappers;

class LocalPathMappingsTest {

    private static LocalPathMappings from(Path conf, List<String> warnings) throws Exception {
        return LocalPathMappings.from(Fixtures.deps(conf, Fixtures.log(warnings)), new RequestMappers());
    }

    private static Set<String> ids(Set<JDBCPoolLocator> locators) {
        return locators.stream().map(JDBCPoolLocator::id).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Only the folder conf/databases/<pool> is given, and the lookups at the end of the test
     * expect that to be enough to find pool h.
     */
    private static LocalPoolLocator locator(Path conf, String pool) {
        return new LocalPoolLocator(null, null, null, conf.resolve("databases").resolve(pool));
    }

    @Test
    void pathsFilesFillTheTables(@TempDir Path conf) throws Exception {
        // These are pairs of relative path and content: c has no paths.conf, n has no pool.xml,
        // b's entry lacks a leading slash, and d repeats /d.
        Fixtures.conf(conf, "databases/a/pool.xml", "", "databases/a/paths.conf", "/x\n/y/\n",
                "databases/b/pool.xml", "", "databases/b/paths.conf", "x\n",
                "databases/h/pool.xml", "", "databases/h/paths.conf", "/h\n", "databases/h/hostnames.conf", "h.example\n",
                "databases/c/pool.xml", "", "databases/n/paths.conf", "/n\n",
                "databases/d/pool.xml", "", "databases/d/paths.conf", "/d\n/e\n/d\n");
        List<String> warnings = new ArrayList<>();
        LocalPathMappings mappings = from(conf, warnings);

        // The trailing slash of /y/ is dropped, d's repeated /d leaves one entry and no warning,
        // and nothing from c, n or h lands in this table.
        assertEquals(List.of("/d=d", "/e=d", "/y=a"), mappings.getMappingTable().entrySet().stream()
                .map(Object::toString).sorted().collect(Collectors.toList()));
        assertEquals("{h=[/h]}", mappings.getPoolMappingTable().toString());
        // Both a and b are rejected although a's /y still maps; the warning names /x, which only a
        // lists, while b lists x.
        assertEquals(Set.of("a", "b"), ids(mappings.getInvalidPoolLocators()));
        assertTrue(warnings.size() == 1 && warnings.get(0).contains("duplicated entry: /x"), warnings.toString());

        assertEquals("a", mappings.map(Fixtures.request("/y/1")).get().getPoolLocator().id());
        assertFalse(mappings.map(Fixtures.request("/x/1")).isPresent());
        // /y/1 maps but /yy does not, so a matched prefix must end at a slash.
        assertFalse(mappings.map(Fixtures.request("/yy")).isPresent());
        assertEquals("/h", mappings.map(Fixtures.request("/h/1"), locator(conf, "h")).get().getMapper().toString());
        assertTrue(mappings.hasLocalPathMappings(locator(conf, "h")));
        assertFalse(mappings.hasLocalPathMappings(locator(conf, "a")));

        // Without a configuration folder no mappings are built at all.
        assertNull(LocalPathMappings.from(Fixtures.deps(null, new CommandLineLog()), new RequestMappers()));
    }
}
