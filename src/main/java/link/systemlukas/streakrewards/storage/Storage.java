package link.systemlukas.streakrewards.storage;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import link.systemlukas.streakrewards.logic.PlayerData;

/**
 * Every method returns at once with a future. Failures arrive through that future rather than as
 * thrown exceptions.
 */
public interface Storage extends AutoCloseable {

    /**
     * Creates the row when it is absent and refreshes the stored name, so later claim and save
     * calls find a row.
     */
    CompletableFuture<PlayerData> load(UUID uuid, String name);

    /**
     * Empty when no row matches. Never creates a row.
     */
    CompletableFuture<Optional<PlayerData>> findByName(String name);

    /**
     * Persist a claim that was already applied to {@code data} in memory, and
     * append it to the audit log, in one transaction.
     *
     * @return {@code false} when the stored row already holds a claim for
     *         {@code today}.
     */
    CompletableFuture<Boolean> claim(PlayerData data, int calendarDay, LocalDate today);

    /**
     * Persist administrative changes. Unlike {@link #claim}, these are written
     * unconditionally and may move the streak downwards.
     */
    CompletableFuture<Void> save(PlayerData data);

    @Override
    void close();
}
