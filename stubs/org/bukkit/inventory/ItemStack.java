// Stand-in for Bukkit's ItemStack (stubs/): a material, an amount and a copy of its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Always returns true and throws on null; Bukkit clears the meta on null and may return
        // false.
        this.meta = meta.clone();
        return true;
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        var copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }

    @Override
    public String toString() {
        return amount + " x " + type + meta;
    }
}
