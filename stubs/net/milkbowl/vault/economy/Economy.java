// Stand-in for Vault's Economy service (stubs/); the stand-in Server registers a small one.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    String format(double amount);
}
