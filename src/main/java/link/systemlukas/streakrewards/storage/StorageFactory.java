/*
 * Turns storage settings into a configured Hikari pool and opens a SqlStorage with the matching
 * dialect: SQLite when the type says so, otherwise MySQL/MariaDB through the MariaDB driver.
 */
package link.systemlukas.streakrewards.storage;

import com.zaxxer.hikari.HikariConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.logging.Logger;

import link.systemlukas.streakrewards.config.Settings;

/** Builds a {@link SqlStorage} from configuration. Keeps driver knowledge out of the bootstrap. */
public final class StorageFactory {

    private StorageFactory() {}

    public static Storage create(Settings.Storage s, Path dataFolder, Logger log) throws SQLException {
        HikariConfig hc = new HikariConfig();
        hc.setPoolName("StreakRewards");
        // Hikari tries to obtain a first connection for up to ten seconds before pool construction
        // fails.
        hc.setInitializationFailTimeout(10_000);

        if (s.type() == Settings.Storage.Type.SQLITE) {
            try {
                // An IOException is rethrown as SQLException, so callers handle a single exception
                // type.
                Files.createDirectories(dataFolder);
            } catch (IOException e) {
                throw new SQLException("cannot create " + dataFolder + ": " + e.getMessage(), e);
            }
            hc.setDriverClassName("org.sqlite.JDBC");
            hc.setJdbcUrl("jdbc:sqlite:" + s.sqlitePath(dataFolder).toAbsolutePath());
            // SQLite has exactly one writer; more connections only buys contention.
            hc.setMaximumPoolSize(1);
            // Passed to the SQLite driver as connection properties; the busy timeout is in
            // milliseconds.
            hc.addDataSourceProperty("journal_mode", "WAL");
            hc.addDataSourceProperty("busy_timeout", "5000");
            // One IO thread matches the single connection.
            return SqlStorage.open(hc, Dialect.SQLITE, s.tablePrefix(), 1, log);
        }

        hc.setDriverClassName("org.mariadb.jdbc.Driver");
        hc.setJdbcUrl("jdbc:mariadb://" + s.host() + ":" + s.port() + "/" + s.database()
                + "?useUnicode=true&characterEncoding=utf8"
                + (s.useSsl() ? "&sslMode=verify-ca" : "&sslMode=disable"));
        hc.setUsername(s.username());
        hc.setPassword(s.password());
        hc.setMaximumPoolSize(s.poolSize());
        // Example: poolSize 10 keeps 2 idle connections and gives max(2, 5) = 5 IO threads;
        // poolSize 1 keeps 1 idle connection and still gets 2 threads.
        hc.setMinimumIdle(Math.min(2, s.poolSize()));
        hc.setConnectionTimeout(8_000);
        return SqlStorage.open(hc, Dialect.MYSQL, s.tablePrefix(), Math.max(2, s.poolSize() / 2), log);
    }
}
