// Stand-in for Folia's EntityScheduler (stubs/): a player's tasks run on the server thread while the
// player is online; once the player has left, the retired callback runs instead.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {

    private final Server server;
    private final Player player;

    public EntityScheduler(Server server, Player player) {
        this.server = server;
        this.player = player;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        ScheduledTask handle = new ScheduledTask() { };
        server.schedule(() -> {
            if (player.isOnline()) {
                task.accept(handle);
            } else if (retired != null) {
                retired.run();
            }
        }, delayTicks);
        return handle;
    }
}
