// Stand-in for Bukkit's PlayerQuitEvent (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
