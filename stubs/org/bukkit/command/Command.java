// Stand-in for Bukkit's Command (stubs/): a plugin.yml command, its permission checked before its executor runs.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.text.Component;

public final class Command {

    private final JavaPlugin plugin;
    private final String permission;
    private CommandExecutor executor;

    public Command(JavaPlugin plugin, String permission) {
        this.plugin = plugin;
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Host side: runs the command as the server would. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage(Component.text("Cannot execute /" + label + ": " + plugin.getName() + " is disabled"));
            return false;
        }
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command."));
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
