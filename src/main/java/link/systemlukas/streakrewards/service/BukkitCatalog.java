/*
 * Implements the config catalog on top of Bukkit's Material enum: single item lookups, the list of
 * all item names, and enchantment checks delegated to ItemFactory.
 */
package link.systemlukas.streakrewards.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import link.systemlukas.streakrewards.config.Catalog;

import org.bukkit.Material;

/** {@link Catalog} backed by the live Bukkit registries. */
public final class BukkitCatalog implements Catalog {

    @Override
    public Optional<Item> item(String raw) {
        // Input is trimmed before matching; non-items, air and legacy materials all count as not
        // found.
        var material = Material.matchMaterial(raw.trim());
        if (material == null || !material.isItem() || material.isAir() || material.isLegacy()) {
            return Optional.empty();
        }
        // The stored name is the canonical enum name, which ItemFactory.build later resolves with
        // Material.valueOf.
        return Optional.of(new Item(material.name(), material.getMaxStackSize()));
    }

    @Override
    public Collection<String> itemNames() {
        // The list is rebuilt from every Material value on each call, leaving out legacy and
        // non-item entries.
        return Arrays.stream(Material.values())
                .filter(mat -> mat.isItem() && !mat.isLegacy())
                .map(Material::name)
                .toList();
    }

    @Override
    public boolean enchantmentExists(String vanillaKey) {
        return ItemFactory.enchantmentExists(vanillaKey);
    }
}
