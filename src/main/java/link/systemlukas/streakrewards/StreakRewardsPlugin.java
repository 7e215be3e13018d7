/*
 * Starts the plugin: loads the config into a Runtime snapshot held in an atomic reference, opens
 * storage, then builds the reward service, menus, listeners, commands and the optional placeholder
 * expansion. Every component gets runtime::get instead of a fixed Runtime, so a reload that swaps
 * the reference reaches all of them without rebuilding any. Storage is opened once at enable and
 * closed at disable; reload does not reopen it, so changed storage settings are not picked up by a
 * reload.
 */
package link.systemlukas.streakrewards;

import java.sql.SQLException;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import link.systemlukas.streakrewards.command.AdminCommand;
import link.systemlukas.streakrewards.command.StreakCommand;
import link.systemlukas.streakrewards.config.Settings;
import link.systemlukas.streakrewards.gui.MenuManager;
import link.systemlukas.streakrewards.listener.PlayerListener;
import link.systemlukas.streakrewards.logic.DayClock;
import link.systemlukas.streakrewards.logic.StreakCalculator;
import link.systemlukas.streakrewards.placeholder.StreakExpansion;
import link.systemlukas.streakrewards.service.BukkitCatalog;
import link.systemlukas.streakrewards.service.PlayerCache;
import link.systemlukas.streakrewards.service.RewardGranter;
import link.systemlukas.streakrewards.service.RewardService;
import link.systemlukas.streakrewards.service.Runtime;
import link.systemlukas.streakrewards.storage.Storage;
import link.systemlukas.streakrewards.storage.StorageFactory;
import link.systemlukas.streakrewards.util.Messages;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Builds every part of the plugin and joins them; all of them read the current {@link Runtime}. */
public final class StreakRewardsPlugin extends JavaPlugin {

    /**
     * Replaced whole by reload, so one get() yields settings, calculator, clock and messages that
     * were built together.
     */
    private final AtomicReference<Runtime> runtime = new AtomicReference<>();
    private Storage storage;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Offset 0 because a fresh start has no time travel; the runtime must exist before storage
        // opens, since the storage settings come from it.
        runtime.set(buildRuntime(0));
        try {
            storage = StorageFactory.create(runtime.get().settings().storage(), getDataFolder().toPath(), getLogger());
        } catch (SQLException | RuntimeException e) {
            getLogger().severe("Could not open storage, disabling: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        var granter = new RewardGranter(this);
        var service = new RewardService(this, runtime::get, storage, new PlayerCache(), granter);
        var menus = new MenuManager(runtime::get, service, granter);
        var plugins = Bukkit.getPluginManager();
        plugins.registerEvents(new PlayerListener(this, runtime::get, service, menus), this);
        plugins.registerEvents(menus, this);
        getCommand("streak").setExecutor(new StreakCommand(runtime::get, menus));
        getCommand("streakadmin").setExecutor(new AdminCommand(this, runtime::get, service));
        if (plugins.isPluginEnabled("PlaceholderAPI")) {
            new StreakExpansion(this, runtime::get, service).register();
        }
    }

    /** Rereads config.yml and the language file; the clock keeps its time-travel offset. */
    public void reload() {
        reloadConfig();
        // The offset is read from the old runtime before it is replaced, so a time-travel offset
        // survives a reload.
        runtime.set(buildRuntime(runtime.get().clock().offsetDays()));
    }

    private Runtime buildRuntime(int offsetDays) {
        var settings = Settings.load(getConfig(), new BukkitCatalog(), getLogger());
        return new Runtime(settings,
                new StreakCalculator(settings.calendar().days(), settings.missedDays()),
                new DayClock(settings.timezone(), settings.resetTime(), offsetDays, Instant::now),
                Messages.load(this, settings.language(), getLogger()));
    }

    @Override
    public void onDisable() {
        // Null when opening failed or onDisable already ran; resetting it makes a second call do
        // nothing.
        if (storage != null) {
            storage.close();
            storage = null;
        }
    }
}
