// Stand-in for Bukkit's Material (stubs/): the materials the bundled config, the menu and the console use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64, true, false), WATER(64, false, false), LEGACY_STONE(64, true, true),
    STONE(64, true, false), BREAD(64, true, false), IRON_INGOT(64, true, false), DIAMOND(64, true, false),
    EMERALD(64, true, false), GOLDEN_APPLE(64, true, false), ENDER_PEARL(16, true, false),
    DIAMOND_SWORD(1, true, false), CHEST(64, true, false),
    LIME_STAINED_GLASS_PANE(64, true, false), GRAY_STAINED_GLASS_PANE(64, true, false);

    private final int maxStackSize;
    private final boolean item;
    private final boolean legacy;

    Material(int maxStackSize, boolean item, boolean legacy) {
        this.maxStackSize = maxStackSize;
        this.item = item;
        this.legacy = legacy;
    }

    /** Finds a material by name, in any case, with or without the {@code minecraft:} namespace. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
