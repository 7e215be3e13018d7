// Stand-in for Folia's GlobalRegionScheduler (stubs/); the stand-in Server runs its tasks on the server thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {

    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
}
