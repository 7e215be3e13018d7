/*
 * Runs the same storage scenario against SQLite and MariaDB: it loads and renames a player, finds
 * them by name, makes a conditional claim, saves, then reopens the storage. Reopening checks that
 * the migrations did not run again, by counting rows in each table.
 */
package link.systemlukas.streakrewards.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.UUID;
import java.util.logging.Logger;

import link.systemlukas.streakrewards.config.Settings;
import link.systemlukas.streakrewards.logic.PlayerData;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** SQLite, and MariaDB at -Ddb.host/port/database/user/password (default: localhost:3306, test, root). */
class SqlStorageTest {

    private static final LocalDate TODAY = LocalDate.of(2026, 12, 11);

    @TempDir
    Path dir;

    private static String db(String key, String def) {
        return System.getProperty("db." + key, def);
    }

    @ParameterizedTest
    @EnumSource(Settings.Storage.Type.class)
    void claimIsConditionalAndMigrationsRunOnce(Settings.Storage.Type type) throws Exception {
        // A time-based table prefix keeps runs from sharing tables in a long-lived MariaDB
        // database.
        String p = "t" + System.nanoTime() % 1_000_000 + "_";
        var settings = new Settings.Storage(type, p, "test.db", db("host", "localhost"),
                Integer.parseInt(db("port", "3306")), db("database", "test"), db("user", "root"), db("password", ""),
                2, false);
        var log = Logger.getLogger("test");
        var uuid = UUID.randomUUID();
        try (Storage s = StorageFactory.create(settings, dir, log)) {
            // Loading an unknown player yields fresh data, and a later load under a new name
            // stores that name.
            assertEquals(PlayerData.fresh(uuid, "Alice"), s.load(uuid, "Alice").get());
            assertEquals("Alicia", s.load(uuid, "Alicia").get().name());
            // The name lookup ignores case.
            assertEquals(uuid, s.findByName("aLiCiA").get().orElseThrow().uuid());
            var claimed = new PlayerData(uuid, "Alicia", 1, 1, 1, TODAY);
            assertTrue(s.claim(claimed, 1, TODAY).get());
            // The claim is conditional: the same claim on the same day is refused and returns
            // false.
            assertFalse(s.claim(claimed, 1, TODAY).get());
            s.save(claimed.withStreak(9)).get();
            assertEquals(claimed.withStreak(9), s.load(uuid, "Alicia").get());
        }
        // The second create runs the migrations again; the counts show two schema rows, one claim
        // and one player, so nothing was duplicated.
        try (Storage s = StorageFactory.create(settings, dir, log);
             Connection c = DriverManager.getConnection(type == Settings.Storage.Type.SQLITE
                     ? "jdbc:sqlite:" + dir.resolve("test.db")
                     : "jdbc:mariadb://" + settings.host() + ":" + settings.port() + "/" + settings.database(),
                     settings.username(), settings.password());
             var rs = c.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM " + p + "schema_version),"
                     + " (SELECT COUNT(*) FROM " + p + "claim_log), (SELECT COUNT(*) FROM " + p + "players)")) {
            assertTrue(rs.next());
            assertEquals("2 1 1", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
            if (type == Settings.Storage.Type.MYSQL) {
                // Tables are dropped only on MariaDB, because the SQLite file lives in the
                // temporary folder.
                c.createStatement().execute("DROP TABLE " + p + "players, " + p + "claim_log, " + p + "schema_version");
            }
        }
    }
}
