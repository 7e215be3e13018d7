package link.systemlukas.streakrewards.config;

import java.util.Collection;
import java.util.Optional;

/** The items and enchantments the server knows, so that config.yml can be checked against them. */
public interface Catalog {

    /** A known item under its canonical name. */
    record Item(String name, int maxStackSize) {}

    /** The item a config value names, if the server knows it. */
    Optional<Item> item(String raw);

    /** The names of all known items. */
    Collection<String> itemNames();

    /** Whether a vanilla enchantment key such as {@code unbreaking} exists. */
    boolean enchantmentExists(String vanillaKey);
}
