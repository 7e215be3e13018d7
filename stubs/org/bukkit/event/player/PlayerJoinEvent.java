// Stand-in for Bukkit's PlayerJoinEvent (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
