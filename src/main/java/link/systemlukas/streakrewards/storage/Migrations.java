/*
 * Brings a database schema up to the newest version by running numbered migrations in ascending
 * order. A schema_version table records each applied version; migrate reads its maximum, skips
 * every migration at or below it, and runs each later one together with its version row in a
 * single transaction. Table and index names all carry the configured prefix, and column types come
 * from the dialect, so the same migration list serves both databases.
 */
package link.systemlukas.streakrewards.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

/**
 * Ordered, append-only schema changes.
 *
 * <p>A migration that has shipped is never edited. Editing one on a live
 * system would mean the next server start applies different SQL than was
 * tested.
 */
final class Migrations {

    /**
     * One schema step: the version that is recorded once it succeeds, a text for the log, and the
     * SQL statements run in list order.
     */
    private record Migration(int version, String description, List<String> statements) {}

    private final Dialect dialect;
    /**
     * Table prefix, put in front of every table and index name.
     */
    private final String p;
    private final Logger log;

    Migrations(Dialect dialect, String prefix, Logger log) {
        this.dialect = dialect;
        this.p = prefix;
        this.log = log;
    }

    /**
     * Rebuilt on every call; entries must stay in ascending version order, because migrate applies
     * them in list order and latest takes the last entry.
     */
    private List<Migration> all() {
        return List.of(
                new Migration(
                        1,
                        "player table",
                        List.of("CREATE TABLE " + p + "players ("
                                + "uuid " + dialect.uuidType + " NOT NULL PRIMARY KEY, "
                                + "name " + dialect.nameType + " NOT NULL, "
                                + "streak INTEGER NOT NULL DEFAULT 0, "
                                + "best_streak INTEGER NOT NULL DEFAULT 0, "
                                + "total_claims INTEGER NOT NULL DEFAULT 0, "
                                + "last_claim VARCHAR(10) NULL)")),
                new Migration(
                        2,
                        "claim log and name index",
                        List.of(
                                "CREATE TABLE " + p + "claim_log ("
                                        + "id " + dialect.autoIncrementKey + ", "
                                        + "uuid " + dialect.uuidType + " NOT NULL, "
                                        + "calendar_day INTEGER NOT NULL, "
                                        + "streak INTEGER NOT NULL, "
                                        + "claimed_on VARCHAR(10) NOT NULL, "
                                        + "claimed_at BIGINT NOT NULL)",
                                "CREATE INDEX " + p + "idx_claim_log_uuid ON " + p + "claim_log (uuid)",
                                "CREATE INDEX " + p + "idx_players_name ON " + p + "players (name)")));
    }

    /** Apply all pending migrations. @return the schema version after the run. */
    int migrate(Connection c) throws SQLException {
        // The version table must exist before currentVersion queries it, so it is created
        // idempotently on every run.
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS " + p + "schema_version ("
                    + "version INTEGER NOT NULL PRIMARY KEY, "
                    + "applied_at BIGINT NOT NULL)");
        }

        int current = currentVersion(c);
        for (Migration m : all()) {
            if (m.version() <= current) {
                continue;
            }
            log.info("Applying storage migration " + m.version() + ": " + m.description());

            // Auto-commit is switched off so a migration's statements and its version row commit
            // together; the caller's previous setting is restored in the finally block.
            boolean auto = c.getAutoCommit();
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                for (String sql : m.statements()) {
                    st.execute(sql);
                }
                try (PreparedStatement ps =
                        c.prepareStatement("INSERT INTO " + p + "schema_version (version, applied_at) VALUES (?, ?)")) {
                    ps.setInt(1, m.version());
                    ps.setLong(2, System.currentTimeMillis());
                    ps.executeUpdate();
                }
                c.commit();
                // Advanced only after the commit, so the returned value is the last version
                // actually committed.
                current = m.version();
            } catch (SQLException e) {
                // On failure this migration is rolled back and the exception propagates, so later
                // migrations are not attempted on this run.
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(auto);
            }
        }
        return current;
    }

    private int currentVersion(Connection c) throws SQLException {
        try (Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT MAX(version) FROM " + p + "schema_version")) {
            // On an empty table MAX returns one row holding NULL, and getInt reads NULL as 0, so a
            // fresh database starts at 0 and runs migrations 1 and 2; at version 1 only migration
            // 2 runs.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    int latest() {
        // Version of the last list entry, which is 2 with the current list; computed without any
        // database access.
        return all().get(all().size() - 1).version();
    }
}
