package link.systemlukas.streakrewards.service;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/** Money rewards through the economy that Vault provides. */
public final class EconomyHook {

    private final Economy economy;

    private EconomyHook(Economy economy) {
        this.economy = economy;
    }

    /** The hook, or null when no economy is registered with Vault. */
    public static @Nullable EconomyHook tryCreate(JavaPlugin plugin) {
        var registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            return null;
        }
        plugin.getLogger().info("Money rewards are paid through Vault");
        return new EconomyHook(registration.getProvider());
    }

    /** Pays a player; false when the economy refused. */
    public boolean deposit(Player player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    /** An amount as the economy writes it. */
    public String format(double amount) {
        return economy.format(amount);
    }
}
