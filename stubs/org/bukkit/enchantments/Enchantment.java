// Stand-in for Bukkit's Enchantment registry (stubs/): a few vanilla enchantments by key.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.NamespacedKey;

public final class Enchantment {

    private static final Map<String, Enchantment> VANILLA = Stream.of(
                    "sharpness", "unbreaking", "efficiency", "fortune", "mending", "protection", "looting")
            .collect(Collectors.toMap(Function.identity(), Enchantment::new));

    private final String key;

    private Enchantment(String key) {
        this.key = key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        // Only these seven keys resolve here; unlike Bukkit's registry, any other enchantment
        // gives null.
        return key.toString().startsWith("minecraft:") ? VANILLA.get(key.getKey()) : null;
    }

    @Override
    public String toString() {
        return key;
    }
}
