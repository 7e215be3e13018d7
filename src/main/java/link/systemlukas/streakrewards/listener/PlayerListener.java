/*
 * Keeps a player's reward data in the shared cache from pre-login until quit, and sends claim
 * reminders after joining. Pre-login blocks its async thread while loading from storage, then
 * stores the result in the cache. On join, the open/notify decision is captured once and a delayed
 * task is scheduled on the player's own scheduler. When that task runs, it re-reads the runtime
 * and the claim status and acts only if a claim is available. The runtime is fetched through the
 * supplier each time, so a reload between join and the task's run takes effect for the message
 * text.
 */
package link.systemlukas.streakrewards.listener;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import link.systemlukas.streakrewards.gui.MenuManager;
import link.systemlukas.streakrewards.logic.PlayerData;
import link.systemlukas.streakrewards.logic.StreakStatus;
import link.systemlukas.streakrewards.service.PlayerCache;
import link.systemlukas.streakrewards.service.RewardService;
import link.systemlukas.streakrewards.service.Runtime;
import link.systemlukas.streakrewards.util.Messages;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each player's data cached while they are online and takes care of claim
 * reminders: an auto-opening GUI or a chat message a configurable number of ticks
 * after the player has joined.
 */
public final class PlayerListener implements Listener {

    private final JavaPlugin plugin;
    private final Supplier<Runtime> runtime;
    private final RewardService service;
    private final PlayerCache cache;
    private final MenuManager menus;

    public PlayerListener(JavaPlugin plugin, Supplier<Runtime> runtime, RewardService service, MenuManager menus) {
        this.plugin = plugin;
        this.runtime = runtime;
        this.service = service;
        // The cache object comes from the service, so entries put here are held in the same cache
        // the service hands out.
        this.cache = service.cache();
        this.menus = menus;
    }

    /** Loading happens in the asynchronous pre-login event so that the join event itself stays untouched. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // MONITOR priority with ignoreCancelled means loading only happens for logins no earlier
        // handler has denied.
        try {
            // The wait is capped at 8 seconds; a timeout or a failed load ends up in the catch
            // below, leaving the player with no cache entry.
            PlayerData data = service.storage().load(event.getUniqueId(), event.getName()).get(8, TimeUnit.SECONDS);
            cache.put(data);
        } catch (Exception e) {
            // Join continues without cached data.
            plugin.getLogger().severe("Could not load reward data of " + event.getName() + ": " + e.getMessage());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Runtime rt = runtime.get();
        boolean open = rt.settings().gui().openOnJoin();
        // A reminder needs both the config switch and the notify permission.
        boolean notify = rt.settings().reminder().onJoin() && player.hasPermission("streakrewards.notify");
        // When neither action applies, no task is scheduled at all.
        if (!open && !notify) {
            return;
        }
        // A configured delay of 0 or less is raised to 1 tick, because the entity scheduler's
        // delayed run needs a positive delay.
        long delay = Math.max(1, rt.settings().reminder().delayTicks());
        // The null retired callback means nothing runs if the player is removed before the delay
        // ends.
        player.getScheduler().runDelayed(plugin, task -> {
            Runtime now = runtime.get();
            // Status is recomputed when the task fires, so a claim made during the delay
            // suppresses the reminder; an empty result does nothing.
            service.status(player.getUniqueId()).filter(StreakStatus::canClaim).ifPresent(status -> {
                // Opening the GUI wins; without the use permission it falls back to the chat
                // reminder, but only if notify was set at join.
                if (open && player.hasPermission("streakrewards.use")) {
                    menus.open(player);
                } else if (notify) {
                    player.sendMessage(now.messages().chat("join.reminder",
                            Messages.text("day", status.day()),
                            Messages.text("streak", status.effectiveStreak())));
                }
            });
        }, null, delay);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the entry means data is loaded again on the next pre-login.
        cache.remove(event.getPlayer().getUniqueId());
    }
}
