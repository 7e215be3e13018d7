// Stand-in for Paper's ItemMeta (stubs/): display name, lore, enchantments and the glint override.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;

import net.kyori.adventure.text.Component;

public final class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Boolean glint;

    public void displayName(Component name) {
        displayName = name;
    }

    public void lore(List<Component> lines) {
        lore = lines == null ? null : List.copyOf(lines);
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored, whereas Bukkit refuses levels
        // outside the enchantment's range unless that flag is set; the result is true whenever the
        // stored level changed.
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    private List<Object> state() {
        return Arrays.asList(displayName, lore, enchants, glint);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && state().equals(meta.state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            var copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Host side: the meta as the console's {@code show} prints it. */
    @Override
    public String toString() {
        return (displayName == null ? "" : " '" + Server.plain(displayName) + "'")
                + (lore == null ? "" : " " + lore.stream().map(Server::plain).toList())
                + (enchants.isEmpty() ? "" : " " + enchants)
                + (Boolean.TRUE.equals(glint) ? " (glowing)" : "");
    }
}
