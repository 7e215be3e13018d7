/*
 * Runs the whole plugin end to end. Each test writes the bundled config.yml, edited by plain
 * string replacement, into a temporary server folder, starts a Server, then feeds it console lines
 * and asserts on the captured text. Some tests also read the SQLite file directly through JDBC.
 * The shared out buffer holds everything the server prints: startup text stays in it until run
 * clears it.
 */
package link.systemlukas.streakrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import link.systemlukas.streakrewards.api.RewardClaimEvent;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as the stand-in host enables it, driven by console lines in a temporary server folder. */
class PluginTest {

    /**
     * JUnit gives each test a fresh folder, so the database and config never leak between tests.
     */
    @TempDir
    Path dir;
    /**
     * Output is written with autoflush on, so out.toString() sees each line as soon as it is
     * printed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts a server whose config.yml is the bundled one, edited. */
    private void start(UnaryOperator<String> edit) throws Exception {
        // start can run twice in one test, as the language test does, so any earlier server is
        // stopped before the config is rewritten.
        if (server != null) {
            server.stop();
        }
        Path config = dir.resolve("plugins/StreakRewards/config.yml");
        Files.createDirectories(config.getParent());
        try (var in = getClass().getResourceAsStream("/config.yml")) {
            // Edits work on raw text, so a replace string that does not match the bundled file
            // exactly leaves that setting unchanged.
            Files.writeString(config, edit.apply(new String(in.readAllBytes())));
        }
        server = new Server(dir, new PrintStream(out, true));
        server.start();
    }

    private String run(String... lines) {
        // Cleared first so the returned text holds only what these console lines produced.
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString();
    }

    /**
     * Reads the first column of the first row through a separate connection to data.db; -1 means
     * the query returned no row.
     */
    private int count(String sql) throws Exception {
        try (var c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/StreakRewards/data.db"));
             var rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /** Fails with the whole text unless it holds every part. */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            // The message supplier is only built when the assertion fails.
            assertTrue(text.contains(part), () -> "no '" + part + "' in:\n" + text);
        }
    }

    @Test
    void claimThroughTheMenuGrantsTheDayOnce() throws Exception {
        start(c -> c);
        has(out.toString(), "Storage ready (sqlite, schema v2)");
        List<RewardClaimEvent> events = new ArrayList<>();
        // Collects every RewardClaimEvent so the test can count claims apart from the chat output.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(RewardClaimEvent event) {
                events.add(event);
            }
        }, null);
        // The second click on slot 0 on the same day is refused, so the inventory and XP reflect
        // one claim.
        has(run("join Alice", "as Alice streak", "click Alice 0", "click Alice 0", "show Alice"),
                "[to Alice] [Streak] Your reward for day 1 is waiting", "claimed the reward of day 1. Streak: 1",
                "You have already claimed today's reward.", "inventory: [16 x BREAD]", "exp: 50 points");
        // Two clicks but one event: the event fires only for a stored claim.
        assertEquals(1, events.size());
        assertEquals(1, count("SELECT streak FROM streak_players"));

        // The multiplier permission is granted before the jump to the next day, so the day 2 money
        // is paid at the multiplied rate.
        has(run("perm Alice streakrewards.multiplier.vip", "streakadmin timetravel 1", "click Alice 1", "show Alice"),
                "day 2. Streak: 2", "balance: $200.00");
        assertEquals(2, events.get(1).getStreak());
        // The claim log keeps one row per claim, while streak_players keeps one row per player.
        assertEquals(2, count("SELECT COUNT(*) FROM streak_claim_log"));
    }

    @Test
    void unknownConfigEntriesAreWarnedAndLeftOut() throws Exception {
        // Each replacement breaks one setting; the load must warn about every one and still start.
        start(c -> c.replace("mode: RESET", "mode: SOMETIMES").replace("material: BREAD", "material: BRED")
                .replace("unbreaking: 1", "Speedy: 1").replace("amount: 8", "amount: 500")
                .replace("timezone: \"\"", "timezone: Europe/Berln").replace("\"00:00\"", "\"25:99\""));
        has(out.toString(), "Unknown timezone 'Europe/Berln'", "Malformed reset-time '25:99'",
                "Unknown missed-days.mode 'SOMETIMES'", "unknown material 'BRED', item skipped",
                "unknown enchantment 'Speedy' dropped");
        // Day 1 lists only its XP because the bread item was skipped; the 500 iron ingots are
        // capped at 64; the sword survives the dropped enchantment.
        has(run("join Alice", "as Alice streak", "show Alice"), "'Day 1' [50 XP", "'Day 3' [64x iron ingot",
                "'Day 4' [1x diamond sword");
    }

    @Test
    void staffSetAndInfo() throws Exception {
        start(c -> c);
        // Bob is set while offline and looked up in lower case; Carol lacks the staff permission;
        // after rejoining, Bob's streak of 5 makes slot 5, day 6, the one he can claim.
        has(run("join Bob", "quit Bob", "streakadmin set Bob 5", "streakadmin info bob", "streakadmin set Bob five",
                        "streakadmin info Nobody", "join Carol", "as Carol streakadmin info Bob", "join Bob",
                        "as Bob streak", "click Bob 5"),
                "Streak of Bob set to 5.", "Bob: streak 5, best 5, claims 0", "/streakadmin info [player]",
                "No player named Nobody", "you do not have permission", "[to Bob] [Streak] You claimed the reward of day 6");
        // Only Bob and Carol have rows; the failed lookup of Nobody created none.
        assertEquals(2, count("SELECT COUNT(*) FROM streak_players"));
    }

    @Test
    void placeholdersFollowClaimsGraceDaysAndReload() throws Exception {
        start(c -> c.replace("mode: RESET", "mode: GRACE").replace("grace-days: 1", "grace-days: 2"));
        String papi = "papi Alice %streakrewards_streak% %streakrewards_can_claim% %streakrewards_next_claim%"
                + " %streakrewards_days_total%";
        // A fresh player shows streak 0, a claim open now and the 7-day cycle.
        has(run("join Alice", papi), "0 yes now 7");
        Path config = dir.resolve("plugins/StreakRewards/config.yml");
        // The file changes on disk after start, so only a working reload can produce 2 bread.
        Files.writeString(config, Files.readString(config).replace("amount: 16", "amount: 2"));
        String after = run("streakadmin reload", "as Alice streak", "click Alice 0", papi, "show Alice");
        // After the claim, next_claim is a compact countdown such as "5h 3m".
        assertTrue(after.matches("(?s).*\n1 no [0-9dhms ]+ 7\n.*inventory: \\[2 x BREAD].*"), after);
        // Three days on, two days were missed, within the two grace days, so streak 1 holds; the
        // later jump misses more than two and the streak shows 0.
        has(run("streakadmin timetravel 3", papi), "1 yes now 7");
        has(run("streakadmin timetravel 4", papi), "0 yes now 7");
        has(run("papi Nobody %streakrewards_streak% %streakrewards_claimed_today%"), "0 no");
    }

    @Test
    void languageFallsBackToEnglish() throws Exception {
        // The German file defines one key only, so every other key must come from English.
        Path german = dir.resolve("plugins/StreakRewards/lang/messages_de.yml");
        Files.createDirectories(german.getParent());
        Files.writeString(german, "join:\n  reminder: \"Tag <day> wartet\"\n");
        start(c -> c.replace("language: en", "language: de"));
        has(out.toString(), "messages_de.yml: missing key 'claim.success', using English text");
        has(run("join Alice", "as Alice streak", "click Alice 0"), "[to Alice] [Streak] Tag 1 wartet", "You claimed");
        // Restarting with a language that has no file falls back to English entirely.
        start(c -> c.replace("language: en", "language: xx"));
        has(out.toString(), "Language file lang/messages_xx.yml not found, using English");
    }

    @Test
    void storageThatCannotOpenDisablesThePlugin() throws Exception {
        // Opening MySQL with a wrong password fails, so the plugin disables itself.
        start(c -> c.replace("type: SQLITE", "type: MYSQL").replace("password: \"\"", "password: wrong"));
        has(out.toString(), "[SEVERE] [StreakRewards] Could not open storage, disabling");
        has(run("streakadmin info Alice"), "StreakRewards is disabled");
    }
}
