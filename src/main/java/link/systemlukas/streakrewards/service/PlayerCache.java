/*
 * Holds at most one PlayerData per UUID in a ConcurrentHashMap. Event threads and scheduled tasks
 * can read and write it without extra locking, and a put for the same UUID replaces the earlier
 * entry.
 */
package link.systemlukas.streakrewards.service;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import link.systemlukas.streakrewards.logic.PlayerData;

/** Thread-safe in-memory cache of player data. */
public final class PlayerCache {

    private final Map<UUID, PlayerData> data = new ConcurrentHashMap<>();

    public Optional<PlayerData> get(UUID uuid) {
        return Optional.ofNullable(data.get(uuid));
    }

    public void put(PlayerData value) {
        // Keyed by the record's own uuid, so callers cannot file data under a different id.
        data.put(value.uuid(), value);
    }

    public void remove(UUID uuid) {
        data.remove(uuid);
    }

    public Collection<UUID> keys() {
        // Both views are live: later puts and removes show through them, and iteration does not
        // throw on concurrent change.
        return data.keySet();
    }

    public Collection<PlayerData> all() {
        return data.values();
    }
}
