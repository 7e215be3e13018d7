// Stand-in for Bukkit's Inventory (stubs/): numbered slots; addItem merges stacks and hands back what did not fit.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public final class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** Fills similar stacks up to the material's maximum, then empty slots; returns the leftovers by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        var leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            // Only the material's limit caps a stack here; Bukkit also caps it at the inventory's
            // own maximum stack size.
            int max = items[i].getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && rest > 0; slot++) {
                    if (pass == 1 && slots[slot] == null) {
                        slots[slot] = items[i].clone();
                        slots[slot].setAmount(0);
                    }
                    if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                        int moved = Math.min(rest, max - slots[slot].getAmount());
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        rest -= moved;
                    }
                }
            }
            if (rest > 0) {
                ItemStack left = items[i].clone();
                left.setAmount(rest);
                leftover.put(i, left);
            }
        }
        return leftover;
    }
}
