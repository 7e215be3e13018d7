/*
 * Opens the reward calendar for a player who runs /streak; any other sender, such as the console,
 * gets the players-only message instead. Arguments are ignored, and returning true keeps the
 * server from printing the command's usage line.
 */
package link.systemlukas.streakrewards.command;

import java.util.function.Supplier;

import link.systemlukas.streakrewards.gui.MenuManager;
import link.systemlukas.streakrewards.service.Runtime;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /streak}: opens the reward menu. */
public final class StreakCommand implements CommandExecutor {

    private final Supplier<Runtime> runtime;
    private final MenuManager menus;

    public StreakCommand(Supplier<Runtime> runtime, MenuManager menus) {
        this.runtime = runtime;
        this.menus = menus;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        if (sender instanceof Player player) {
            menus.open(player);
        } else {
            // The message source is read per call so it follows reloads.
            sender.sendMessage(runtime.get().messages().chat("command.players-only"));
        }
        return true;
    }
}
