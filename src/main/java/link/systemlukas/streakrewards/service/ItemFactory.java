/*
 * Static helpers that turn a configured ItemSpec into an ItemStack. build resolves the material by
 * exact enum name, sets the name and lore parsed with the caller's tag resolvers, and adds
 * enchantments. It then optionally forces the glint and writes the meta back. Enchantment keys are
 * always looked up in the minecraft namespace, both here and in enchantmentExists.
 */
package link.systemlukas.streakrewards.service;

import java.util.ArrayList;

import link.systemlukas.streakrewards.config.Settings;
import link.systemlukas.streakrewards.util.Messages;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds item stacks from config specs and resolves MiniMessage tags in name and lore. */
public final class ItemFactory {

    private ItemFactory() {
    }

    public static boolean enchantmentExists(String key) {
        return Enchantment.getByKey(NamespacedKey.minecraft(key)) != null;
    }

    public static ItemStack build(Settings.ItemSpec spec, TagResolver... resolvers) {
        // valueOf throws for anything but an exact constant name, so spec.material() must already
        // be canonical.
        var material = Material.valueOf(spec.material());
        var stack = new ItemStack(material, spec.amount());
        ItemMeta meta = stack.getItemMeta();
        // Without meta the stack is returned bare, with no name, lore or enchantments.
        if (meta == null) {
            return stack;
        }

        if (spec.name() != null) {
            meta.displayName(Messages.parse(spec.name(), resolvers));
        }
        if (!spec.lore().isEmpty()) {
            var lore = new ArrayList<Component>();
            spec.lore().forEach(line -> lore.add(Messages.parse(line, resolvers)));
            meta.lore(lore);
        }
        spec.enchantments().forEach((key, level) -> {
            var enchant = Enchantment.getByKey(NamespacedKey.minecraft(key));
            // Unknown enchantment keys are skipped silently.
            if (enchant != null) {
                // The true flag lets levels above the vanilla maximum through.
                meta.addEnchant(enchant, level, true);
            }
        });
        if (spec.glow()) {
            meta.setEnchantmentGlintOverride(true);
        }
        // getItemMeta hands out a copy, so the changes only reach the stack through this call.
        stack.setItemMeta(meta);
        return stack;
    }
}
