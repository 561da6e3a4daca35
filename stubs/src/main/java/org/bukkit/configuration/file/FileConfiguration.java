// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file read once; a path such as "messages.reloaded" walks its nested keys.
 */
public class FileConfiguration {

    private final Map<?, ?> root;

    /**
     * A missing file reads as empty.
     */
    public FileConfiguration(File file) {
        Map<?, ?> loaded = null;
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            loaded = new Yaml().load(reader);
        } catch (IOException e) {
            // Every value then takes its default.
        }
        root = loaded == null ? Map.of() : loaded;
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }
}
