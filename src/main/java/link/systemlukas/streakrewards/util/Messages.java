package link.systemlukas.streakrewards.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Access to a YAML language file with an English fallback.
 *
 * <p>Every string is MiniMessage text; chat messages are prefixed with the
 * root {@code prefix} key. Text placeholders are inserted unparsed.
 */
public final class Messages {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final YamlConfiguration active;
    private final YamlConfiguration fallback;

    private Messages(YamlConfiguration active, YamlConfiguration fallback) {
        this.active = active;
        this.fallback = fallback;
    }

    /**
     * Installs bundled language files into the data folder (existing files
     * are never overwritten), loads the selected language and warns about
     * every key that falls back to English. An unknown language likewise
     * falls back to English with one warning.
     */
    public static Messages load(JavaPlugin plugin, String language, Logger log) {
        // Seed every bundled language file into the data folder.
        for (String bundled : new String[] {"en", "de"}) {
            // The exists check keeps edited files on disk, and saveResource with replace=false
            // would log a warning for every file already present.
            File target = new File(plugin.getDataFolder(), "lang/messages_" + bundled + ".yml");
            if (!target.exists()) {
                plugin.saveResource("lang/messages_" + bundled + ".yml", false);
            }
        }

        // The English fallback is always read from the jar, so edits to the copy on disk never
        // change fallback text or the set of keys checked.
        YamlConfiguration fallback = bundled(plugin, "en");
        File file = new File(plugin.getDataFolder(), "lang/messages_" + language + ".yml");
        // If the language file is missing, active and fallback are the same config, so every
        // lookup resolves to English.
        YamlConfiguration active = fallback;
        if (file.exists()) {
            active = YamlConfiguration.loadConfiguration(file);
            // Report every bundled key the active file does not define
            // exactly once - fully translated servers stay silent.
            for (String key : fallback.getKeys(true)) {
                // getKeys(true) also returns section paths, so only leaf keys are reported.
                if (!fallback.isConfigurationSection(key) && !active.contains(key)) {
                    log.warning("lang/messages_" + language + ".yml: missing key '" + key + "', using English text");
                }
            }
        } else {
            log.warning("Language file lang/messages_" + language + ".yml not found, using English");
        }
        return new Messages(active, fallback);
    }

    private static YamlConfiguration bundled(JavaPlugin plugin, String language) {
        // getResource returns null for an absent resource; InputStreamReader then throws
        // NullPointerException, which is rethrown as IllegalStateException.
        try (Reader reader = new InputStreamReader(
                plugin.getResource("lang/messages_" + language + ".yml"), StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("bundled language file missing: " + language, e);
        }
    }

    /** Raw MiniMessage text by key, English fallback applied (never null). */
    public String raw(String key) {
        String value = active.getString(key);
        if (value == null) {
            value = fallback.getString(key);
        }
        // A key missing from both files renders as a visible red marker instead of failing.
        return value == null ? "<red>[missing: " + key + "]</red>" : value;
    }

    /** Raw MiniMessage lines by key, English fallback applied. */
    public List<String> rawList(String key) {
        // A key the active file defines always wins, even as an empty list. A non-list value
        // yields an empty list rather than English.
        List<String> list = active.contains(key) ? active.getStringList(key) : fallback.getStringList(key);
        return list == null ? List.of() : list;
    }

    /** Chat message: root prefix + message, one deserialization. */
    public Component chat(String key, TagResolver... resolvers) {
        // The prefix and message are concatenated before parsing, so a tag left open in the prefix
        // also styles the message.
        return MM.deserialize(raw("prefix") + raw(key), TagResolver.resolver(resolvers));
    }

    /** Chat message without prefix. */
    public Component bare(String key, TagResolver... resolvers) {
        return MM.deserialize(raw(key), TagResolver.resolver(resolvers));
    }

    /** Plain UI component (no prefix, no accidental italic). */
    public Component plain(String key, TagResolver... resolvers) {
        return noItalic(MM.deserialize(raw(key), resolvers));
    }

    /** Plain UI lines (no prefix, no accidental italic). */
    public List<Component> plainList(String key, TagResolver... resolvers) {
        List<Component> out = new ArrayList<>();
        for (String line : rawList(key)) {
            out.add(noItalic(MM.deserialize(line, resolvers)));
        }
        return out;
    }

    /** Parses arbitrary MiniMessage text without accidental italic. */
    public static Component parse(String text, TagResolver... resolvers) {
        return noItalic(MM.deserialize(text, resolvers));
    }

    /** Text-valued (always escaped) placeholder. */
    public static TagResolver text(String name, Object value) {
        // Unparsed, so tags inside player-supplied values show as literal text. A null value
        // becomes "null".
        return Placeholder.unparsed(name, String.valueOf(value));
    }

    /** Inserts a pre-built component into a message. */
    public static TagResolver component(String name, Component value) {
        return Placeholder.component(name, value);
    }

    /** Turns italic off unless the text sets it explicitly. */
    public static Component noItalic(Component c) {
        // Only the root is checked; a child with explicit italic keeps it.
        return c.decoration(TextDecoration.ITALIC,
                c.decoration(TextDecoration.ITALIC) == TextDecoration.State.NOT_SET
                        ? TextDecoration.State.FALSE
                        : c.decoration(TextDecoration.ITALIC));
    }
}
