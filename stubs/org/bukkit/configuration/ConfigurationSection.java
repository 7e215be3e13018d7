// Stand-in for Bukkit's ConfigurationSection (stubs/): dotted paths into parsed YAML.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    public Object get(String path) {
        Object value = values;
        // An empty path looks up the key "" and usually gives null, unlike Bukkit, which returns
        // the section itself.
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = null;
            for (var entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(key)) {
                    value = entry.getValue();
                }
            }
        }
        return value;
    }

    public Set<String> getKeys(boolean deep) {
        var keys = new LinkedHashSet<String>();
        values.forEach((key, value) -> {
            keys.add(String.valueOf(key));
            if (deep && value instanceof Map<?, ?> map) {
                new ConfigurationSection(map).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        // Every element, even a nested map or null, becomes text here; Bukkit keeps only strings
        // and primitive wrappers.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
