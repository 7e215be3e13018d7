/*
 * Implements the Storage contract on a Hikari connection pool, running every JDBC call on a
 * dedicated fixed thread pool so callers receive CompletableFutures instead of blocking. open
 * migrates the schema on one pooled connection before the storage is handed out; async then
 * borrows a connection per task and turns SQL failures into StorageException. load and findByName
 * share the select helper, claim writes a conditional row update plus a log row in one
 * transaction, and save overwrites a row outright. close stops the executor before closing the
 * pool.
 */
package link.systemlukas.streakrewards.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import link.systemlukas.streakrewards.logic.PlayerData;

/** SQLite and MySQL/MariaDB share one implementation; only the dialect differs. */
public final class SqlStorage implements Storage {

    /** A JDBC call plus the SQL exception it may throw. */
    @FunctionalInterface
    private interface SqlTask<T> {
        T run(Connection c) throws SQLException;
    }

    private final HikariDataSource pool;
    private final ExecutorService executor;
    private final Dialect dialect;
    /**
     * Table prefix placed in front of every table name in the SQL built here.
     */
    private final String p;

    private SqlStorage(HikariDataSource pool, ExecutorService executor, Dialect dialect, String prefix) {
        this.pool = pool;
        this.executor = executor;
        this.dialect = dialect;
        this.p = prefix;
    }

    public static SqlStorage open(HikariConfig config, Dialect dialect, String prefix, int threads, Logger log)
            throws SQLException {
        HikariDataSource pool = new HikariDataSource(config);
        // Migration runs synchronously on the caller's thread; if it fails, the pool is closed and
        // the exception is rethrown, so no storage is returned.
        try (Connection c = pool.getConnection()) {
            int version = new Migrations(dialect, prefix, log).migrate(c);
            log.info("Storage ready (" + dialect.name().toLowerCase() + ", schema v" + version + ")");
        } catch (SQLException | RuntimeException e) {
            // Close the pool so a failed startup does not leak it.
            pool.close();
            throw e;
        }

        // IO threads are numbered for their names and marked daemon, so they do not keep the JVM
        // alive on their own.
        AtomicInteger n = new AtomicInteger();
        ThreadFactory tf = r -> {
            Thread t = new Thread(r, "StreakRewards-IO-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        // The thread count is set separately from the connection pool size by the caller.
        return new SqlStorage(pool, Executors.newFixedThreadPool(threads, tf), dialect, prefix);
    }

    /**
     * Reads the newest version from the migration list alone, without opening a connection.
     */
    public static int latestSchemaVersion(Dialect dialect, String prefix, Logger log) {
        return new Migrations(dialect, prefix, log).latest();
    }

    private <T> CompletableFuture<T> async(SqlTask<T> task) {
        return CompletableFuture.supplyAsync(
                () -> {
                    // The connection returns to the pool when each task ends; a SQLException
                    // becomes a StorageException, which a caller's whenComplete sees wrapped in a
                    // CompletionException.
                    try (Connection c = pool.getConnection()) {
                        return task.run(c);
                    } catch (SQLException e) {
                        throw new StorageException("Database error: " + e.getMessage(), e);
                    }
                },
                executor);
    }

    @Override
    public CompletableFuture<PlayerData> load(UUID uuid, String name) {
        // These statements run in the connection's own commit mode, with no explicit transaction;
        // the insert-ignore makes a duplicate uuid a no-op.
        return async(c -> {
            // Create the row on first sight; an existing row is left untouched.
            try (PreparedStatement ps =
                    c.prepareStatement(dialect.insertIgnore + " " + p + "players (uuid, name) VALUES (?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, name);
                ps.executeUpdate();
            }
            // A missing row right after the insert raises a SQLException, which async turns into a
            // StorageException.
            PlayerData data = select(c, "uuid = ?", uuid.toString()).orElseThrow(() -> new SQLException(
                            "row vanished for " + uuid));
            // Keep the stored name in line with the current one.
            if (!data.name().equals(name)) {
                try (PreparedStatement ps = c.prepareStatement("UPDATE " + p + "players SET name = ? WHERE uuid = ?")) {
                    ps.setString(1, name);
                    ps.setString(2, uuid.toString());
                    ps.executeUpdate();
                }
                data = data.withName(name);
            }
            return data;
        });
    }

    @Override
    public CompletableFuture<Optional<PlayerData>> findByName(String name) {
        // Case-insensitive match with LIMIT 1 and no ORDER BY: if two rows differ only in case,
        // either one may be returned.
        return async(c -> select(c, "LOWER(name) = LOWER(?)", name));
    }

    /**
     * The where text is inserted into the SQL as-is and must contain exactly one placeholder,
     * which is bound to arg.
     */
    private Optional<PlayerData> select(Connection c, String where, String arg) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT uuid, name, streak, best_streak, total_claims, last_claim FROM " + p + "players WHERE " + where
                        + " LIMIT 1")) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return Optional.empty();
                }
                // last_claim is stored as ISO text, which LocalDate.parse reads back; NULL means
                // the player has never claimed.
                String last = rs.getString(6);
                return Optional.of(new PlayerData(
                        UUID.fromString(rs.getString(1)),
                        rs.getString(2),
                        rs.getInt(3),
                        rs.getInt(4),
                        rs.getInt(5),
                        last == null ? null : LocalDate.parse(last)));
            }
        }
    }

    @Override
    public CompletableFuture<Boolean> claim(PlayerData d, int calendarDay, LocalDate today) {
        return async(c -> {
            boolean auto = c.getAutoCommit();
            c.setAutoCommit(false);
            try {
                // The WHERE clause makes the claim conditional: if the stored row
                // already holds a claim for today, no row matches and the claim is
                // refused, so a reward is granted only once per day.
                int changed;
                try (PreparedStatement ps = c.prepareStatement("UPDATE " + p + "players SET "
                        + "name = ?, streak = ?, best_streak = ?, total_claims = ?, last_claim = ? "
                        + "WHERE uuid = ? AND (last_claim IS NULL OR last_claim < ?)")) {
                    ps.setString(1, d.name());
                    ps.setInt(2, d.streak());
                    ps.setInt(3, d.bestStreak());
                    ps.setInt(4, d.totalClaims());
                    // The new last_claim is always today's date, not the value in d.
                    ps.setString(5, today.toString());
                    ps.setString(6, d.uuid().toString());
                    ps.setString(7, today.toString());
                    changed = ps.executeUpdate();
                }
                // Zero rows changed means a claim for today already exists or the uuid has no row;
                // the rollback leaves no log row and false is returned.
                if (changed == 0) {
                    c.rollback();
                    return false;
                }
                // The log row is written in the same transaction as the update, so either both are
                // stored or neither is.
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + p + "claim_log "
                        + "(uuid, calendar_day, streak, claimed_on, claimed_at) VALUES (?, ?, ?, ?, ?)")) {
                    ps.setString(1, d.uuid().toString());
                    ps.setInt(2, calendarDay);
                    ps.setInt(3, d.streak());
                    ps.setString(4, today.toString());
                    ps.setLong(5, System.currentTimeMillis());
                    ps.executeUpdate();
                }
                c.commit();
                return true;
            } catch (SQLException e) {
                c.rollback();
                throw e;
            } finally {
                // Auto-commit is restored before the connection goes back to the pool, so later
                // tasks are not left inside a transaction.
                c.setAutoCommit(auto);
            }
        });
    }

    @Override
    public CompletableFuture<Void> save(PlayerData d) {
        // Updates the row that load() already created, writing absolute values.
        return async(c -> {
            try (PreparedStatement ps = c.prepareStatement("UPDATE " + p + "players SET "
                    + "name = ?, streak = ?, best_streak = ?, total_claims = ?, last_claim = ? "
                    + "WHERE uuid = ?")) {
                ps.setString(1, d.name());
                ps.setInt(2, d.streak());
                ps.setInt(3, d.bestStreak());
                ps.setInt(4, d.totalClaims());
                // A null lastClaim is stored as SQL NULL, which clears the claim date.
                ps.setString(5, d.lastClaim() == null ? null : d.lastClaim().toString());
                ps.setString(6, d.uuid().toString());
                ps.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            // Queued and running tasks get up to five seconds to finish before being interrupted;
            // the pool is closed only afterwards.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then still closes the pool.
            Thread.currentThread().interrupt();
        }
        pool.close();
    }
}
