// Stand-in for Paper's Bukkit facade (stubs/): hands each call on to the one running stand-in Server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

import net.kyori.adventure.text.Component;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any earlier server without a check, unlike Bukkit, which refuses to set the server
     * a second time.
     */
    static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return server.servicesManager;
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return server.globalScheduler;
    }

    public static CommandSender getConsoleSender() {
        return server;
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
