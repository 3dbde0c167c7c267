package oracle.dbtools.conf.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The global settings of a configuration folder, kept in confFolder/global/settings.xml as
 * java.util.Properties XML. The file is read once; set() and remove() write it back.
 */
public class LocalConfiguration implements Configuration {
    static final String SETTINGS_FILE = "global/settings.xml";
    private final Path file;
    private final Properties settings = new Properties();

    public LocalConfiguration(Path confFolder) throws IOException {
        file = confFolder.resolve(SETTINGS_FILE);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                settings.loadFromXML(in);
            }
        }
    }

    @Override
    public synchronized String get(String key) {
        return settings.getProperty(key);
    }

    @Override
    public synchronized Set<String> keys() {
        return settings.stringPropertyNames();
    }

    /**
     * Writes the setting, creating the file and its folder when missing.
     */
    public synchronized void set(String key, String value) throws IOException {
        settings.setProperty(key, value);
        store();
    }

    public synchronized void remove(String key) throws IOException {
        if (settings.remove(key) != null) {
            store();
        }
    }

    private void store() throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            settings.storeToXML(out, null);
        }
    }
}
