/*
 * Turns config.yml into immutable records, falling back to a default with one logged warning
 * wherever a value is malformed or names something the Catalog does not know. load reads the
 * missed-day rules, permission multipliers, calendar rewards, timezone and reset time in turn,
 * then the reminder, menu and storage blocks. It hands menu materials to material and each day's
 * item list to items, and both resolve names through the same Catalog. The only state is the
 * Logger, which receives every warning.
 */
package link.systemlukas.streakrewards.config;

import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import link.systemlukas.streakrewards.logic.MissedDayMode;
import link.systemlukas.streakrewards.logic.MissedDayRules;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Everything read from config.yml. Entries the server does not know are
 * reported once on load and left out, so a typo never stops the plugin.
 *
 * @param timezone    zone of the calendar days; the server's zone when config.yml leaves it empty
 * @param multipliers permission -> factor for money and XP rewards
 */
public record Settings(
        String language,
        ZoneId timezone,
        LocalTime resetTime,
        MissedDayRules missedDays,
        Reminder reminder,
        Gui gui,
        Map<String, Double> multipliers,
        Storage storage,
        Calendar calendar) {

    /** One item of a reward; {@code material} is a name the catalog knows. */
    public record ItemSpec(String material, int amount, String name, List<String> lore,
                           Map<String, Integer> enchantments, boolean glow) {}

    /** Everything granted for one calendar day. */
    public record Reward(int day, List<ItemSpec> items, double money, int xp, int xpLevels,
                         List<String> commands, String broadcast) {}

    /** The reward cycle; {@code rewards} holds an entry for every day 1..days. */
    public record Calendar(int days, Map<Integer, Reward> rewards) {}

    /** The reward menu: whether it opens on join, the material of each day state and the claim sound. */
    public record Gui(boolean openOnJoin, String claimedMaterial, String claimableMaterial,
                      String lockedMaterial, String claimSound) {}

    /** The chat reminder on join while a claim is open. */
    public record Reminder(boolean onJoin, long delayTicks) {}

    /** Where player data is kept. */
    public record Storage(Type type, String tablePrefix, String sqliteFile, String host, int port, String database,
                          String username, String password, int poolSize, boolean useSsl) {

        /**
         * storage.type picks MYSQL only for a case-insensitive "MYSQL"; any other value, including
         * a typo, gives SQLITE.
         */
        public enum Type {SQLITE, MYSQL}

        /** The SQLite file inside the data folder. */
        public Path sqlitePath(Path dataFolder) {
            // Path.resolve nests a relative file name under the data folder, while an absolute
            // sqlite-file replaces the folder entirely.
            return dataFolder.resolve(sqliteFile);
        }
    }

    /** Reads config.yml, checking materials and enchantments against the catalog. */
    public static Settings load(ConfigurationSection config, Catalog catalog, Logger log) {
        // Upper-casing with Locale.ROOT lets "grace" match GRACE whatever the server locale.
        String mode = config.getString("missed-days.mode", "RESET");
        MissedDayRules rules;
        try {
            // The catch also covers any IllegalArgumentException thrown by the MissedDayRules
            // constructor, so bad grace or rollback numbers land in the same RESET fallback.
            rules = new MissedDayRules(MissedDayMode.valueOf(mode.toUpperCase(Locale.ROOT)),
                    config.getInt("missed-days.grace-days", 1), config.getInt("missed-days.rollback-per-day", 1));
        } catch (IllegalArgumentException e) {
            log.warning("Unknown missed-days.mode '" + mode + "', streaks reset on a missed day");
            rules = MissedDayRules.reset();
        }

        // Each key is widened to a permission node, so "vip: 2" becomes
        // streakrewards.multiplier.vip -> 2.0; a missing or non-numeric factor counts as 1, and
        // the LinkedHashMap keeps config order.
        var multipliers = new LinkedHashMap<String, Double>();
        var section = config.getConfigurationSection("multipliers");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                multipliers.put("streakrewards.multiplier." + key, section.getDouble(key, 1));
            }
        }

        // Clamped so that 0 or a negative value still gives a one-day cycle.
        int days = Math.max(1, config.getInt("calendar.days", 7));
        var rewards = new LinkedHashMap<Integer, Reward>();
        // Every day from 1 to days gets an entry, which keeps the Calendar invariant; reward
        // sections numbered above days are never read.
        for (int day = 1; day <= days; day++) {
            var r = config.getConfigurationSection("calendar.rewards." + day);
            // A day with no section gets an empty reward: no items, no money or XP, no commands
            // and a null broadcast.
            rewards.put(day, r == null ? new Reward(day, List.of(), 0, 0, 0, List.of(), null)
                    : new Reward(day, items(r.getConfigurationSection("items"), day, catalog, log),
                            r.getDouble("money", 0), r.getInt("xp", 0), r.getInt("xp-levels", 0),
                            r.getStringList("commands"), r.getString("broadcast")));
        }

        // An empty or missing value keeps the server's zone.
        String zone = config.getString("timezone", "");
        // Assigned before the try so that a failed ZoneId.of leaves the fallback in place and the
        // warning can name it.
        ZoneId timezone = ZoneId.systemDefault();
        try {
            // ZoneId.of throws a DateTimeException for an unknown region such as "Europe/Berln".
            timezone = zone.isBlank() ? timezone : ZoneId.of(zone);
        } catch (DateTimeException e) {
            log.warning("Unknown timezone '" + zone + "', using " + timezone);
        }
        String reset = config.getString("reset-time", "00:00");
        LocalTime resetTime = LocalTime.MIDNIGHT;
        try {
            // LocalTime.parse accepts ISO times such as "04:30" or "04:30:00"; "25:99" throws
            // DateTimeParseException, a DateTimeException, so midnight stays.
            resetTime = LocalTime.parse(reset);
        } catch (DateTimeException e) {
            log.warning("Malformed reset-time '" + reset + "', using 00:00");
        }
        return new Settings(
                config.getString("language", "en"),
                timezone,
                resetTime,
                rules,
                new Reminder(config.getBoolean("reminder.on-join", true), config.getInt("reminder.delay-ticks", 40)),
                new Gui(config.getBoolean("gui.open-on-join", false),
                        material(config, "gui.claimed-material", "LIME_STAINED_GLASS_PANE", catalog, log),
                        material(config, "gui.claimable-material", "CHEST", catalog, log),
                        material(config, "gui.locked-material", "GRAY_STAINED_GLASS_PANE", catalog, log),
                        config.getString("gui.claim-sound", "entity.player.levelup")),
                multipliers,
                new Storage(
                        "MYSQL".equalsIgnoreCase(config.getString("storage.type", "SQLITE"))
                                ? Storage.Type.MYSQL : Storage.Type.SQLITE,
                        config.getString("storage.table-prefix", "streak_"),
                        config.getString("storage.sqlite-file", "data.db"),
                        config.getString("storage.mysql.host", "localhost"),
                        config.getInt("storage.mysql.port", 3306),
                        config.getString("storage.mysql.database", "minecraft"),
                        config.getString("storage.mysql.username", "root"),
                        config.getString("storage.mysql.password", ""),
                        Math.max(1, config.getInt("storage.mysql.pool-size", 4)),
                        config.getBoolean("storage.mysql.use-ssl", false)),
                new Calendar(days, rewards));
    }

    /**
     * Returns the catalog's canonical name for the configured material; the fallback is returned
     * as written and is not itself checked against the catalog.
     */
    private static String material(ConfigurationSection config, String path, String fallback, Catalog catalog,
                                   Logger log) {
        String raw = config.getString(path, fallback);
        return catalog.item(raw).map(Catalog.Item::name).orElseGet(() -> {
            log.warning(path + ": unknown material '" + raw + "', using " + fallback);
            return fallback;
        });
    }

    /** Unknown materials are skipped, amounts kept within one stack, unknown enchantments dropped. */
    private static List<ItemSpec> items(ConfigurationSection section, int day, Catalog catalog, Logger log) {
        var items = new ArrayList<ItemSpec>();
        // A missing items section yields an empty list. The keys only label warnings, and their
        // order sets the order of the items.
        for (String key : section == null ? List.<String>of() : section.getKeys(false)) {
            var s = section.getConfigurationSection(key);
            String raw = s == null ? "" : s.getString("material", "");
            var item = catalog.item(raw);
            if (item.isEmpty()) {
                log.warning("Day " + day + ", item '" + key + "': unknown material '" + raw + "', item skipped");
                continue;
            }
            var enchantments = new LinkedHashMap<String, Integer>();
            var enchantSection = s.getConfigurationSection("enchantments");
            for (String name : enchantSection == null ? List.<String>of() : enchantSection.getKeys(false)) {
                // Lower-casing lets "Unbreaking" match the vanilla key; two spellings that differ
                // only in case collapse to one entry, and the later one wins. A missing level
                // defaults to 1.
                String enchantKey = name.toLowerCase(Locale.ROOT);
                if (catalog.enchantmentExists(enchantKey)) {
                    enchantments.put(enchantKey, enchantSection.getInt(name, 1));
                } else {
                    // The warning shows the name as written, e.g. 'Speedy', not the lower-cased
                    // key.
                    log.warning("Day " + day + ", item '" + key + "': unknown enchantment '" + name + "' dropped");
                }
            }
            // The amount is capped at the material's stack size and then raised to at least 1: 500
            // iron ingots with a stack of 64 give 64, 0 gives 1, and any amount of a sword with a
            // stack of 1 gives 1.
            int amount = Math.max(1, Math.min(item.get().maxStackSize(), s.getInt("amount", 1)));
            // A missing name stays null and missing lore becomes an empty list.
            items.add(new ItemSpec(item.get().name(), amount, s.getString("name"), s.getStringList("lore"),
                    enchantments, s.getBoolean("glow", false)));
        }
        return items;
    }
}
