// Stand-in for Bukkit's World (stubs/): remembers what was dropped at each location.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public final class World {

    private final Map<Location, List<ItemStack>> dropped = new ConcurrentHashMap<>();

    /**
     * Unlike Bukkit, no item entity is spawned or returned; a copy is only recorded.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.computeIfAbsent(location, l -> new ArrayList<>()).add(item.clone());
    }

    public List<ItemStack> droppedAt(Location location) {
        return dropped.getOrDefault(location, List.of());
    }
}
