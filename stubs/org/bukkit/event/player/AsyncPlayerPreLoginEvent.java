// Stand-in for Bukkit's AsyncPlayerPreLoginEvent (stubs/): fired off the server thread before a join.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public final class AsyncPlayerPreLoginEvent extends Event {

    private final String name;
    private final UUID uuid;

    public AsyncPlayerPreLoginEvent(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }
}
