// Stand-in for Bukkit's YamlConfiguration (stubs/): parsing is handed on to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public final class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** Reads a file; an unreadable or broken one is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException | YAMLException e) {
            Logger.getGlobal().severe("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration(Map.of());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object root = new Yaml().load(reader);
        return new YamlConfiguration(root instanceof Map<?, ?> map ? map : Map.of());
    }
}
