// Stand-in for Paper's Player (stubs/): inventory, experience, permissions and an open menu, kept by the host.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

public final class Player extends HumanEntity implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 36, null);
    private final Location location = new Location();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final EntityScheduler scheduler;
    private volatile boolean op;
    private volatile boolean online;
    private volatile Inventory openInventory;
    private int exp;
    private int levels;

    /** A player of an offline-mode server: the UUID follows from the name. */
    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.scheduler = new EntityScheduler(server, this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node) || server.isDefaultPermission(node);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + Server.plain(message));
    }

    public void playSound(Sound sound) {
        server.print("[sound to " + name + "] " + sound.name().asString());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        // Bukkit returns a fresh copy on each call; this stub hands out its one shared Location,
        // so changing the result changes the player's location.
        return location;
    }

    public void giveExp(int amount) {
        // Unlike Bukkit, experience here never rolls over into levels: getLevel changes only
        // through giveExpLevels.
        exp += amount;
    }

    public void giveExpLevels(int amount) {
        levels += amount;
    }

    public int getTotalExperience() {
        return exp;
    }

    public int getLevel() {
        return levels;
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }

    public void openInventory(Inventory menu) {
        openInventory = menu;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public boolean isOnline() {
        return online;
    }

    /** Joins or leaves; leaving closes the open menu. */
    public void setOnline(boolean online) {
        this.online = online;
        openInventory = null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }
}
