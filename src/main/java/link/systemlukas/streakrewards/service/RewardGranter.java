/*
 * Applies one configured reward to a player. In a fixed order, grant gives items, money, XP points
 * and XP levels, then schedules console commands and sends a broadcast. Items and broadcast share
 * one set of tags (player, day, streak). Only money and XP points are scaled by the multiplier.
 * The economy hook is looked up lazily, only while Vault is enabled, and kept once found.
 */
package link.systemlukas.streakrewards.service;

import java.util.logging.Logger;
import java.util.regex.Pattern;

import link.systemlukas.streakrewards.config.Settings;
import link.systemlukas.streakrewards.util.Messages;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands out rewards as configured: items (overflow drops to the ground), money
 * (through Vault, if present), XP, console commands and broadcasts.
 */
public final class RewardGranter {

    /** Player name placed into console commands; only plain names may be substituted. */
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.]{1,32}");

    private final JavaPlugin plugin;
    private final Logger log;
    /**
     * Makes the missing-economy warning appear once per granter instead of on every money reward.
     */
    private volatile boolean warnedNoEconomy;
    // Resolved lazily; a missing hook is looked up again on the next use.
    private volatile EconomyHook economy;

    public RewardGranter(JavaPlugin plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
    }

    private EconomyHook economy() {
        var hook = economy;
        if (hook == null && Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            hook = EconomyHook.tryCreate(plugin);
            economy = hook;
        }
        return hook;
    }

    /** Grants one reward. */
    public void grant(Player player, Settings.Reward reward, int streak, double multiplier) {
        TagResolver[] tags = {
                Messages.text("player", player.getName()),
                Messages.text("day", reward.day()),
                Messages.text("streak", streak)
        };

        for (var spec : reward.items()) {
            var stack = ItemFactory.build(spec, tags);
            // addItem returns the stacks that did not fit; each is dropped at the player's feet
            // instead of being lost.
            var leftover = player.getInventory().addItem(stack);
            leftover.values().forEach(rest ->
                    player.getWorld().dropItemNaturally(player.getLocation(), rest));
        }

        // Money is multiplied and then rounded to cents; for example 10 × 1.5 deposits 15.0.
        if (reward.money() > 0) {
            var eco = economy();
            if (eco == null) {
                if (!warnedNoEconomy) {
                    warnedNoEconomy = true;
                    log.warning("Day " + reward.day()
                            + " has a money reward but Vault/an economy plugin is missing");
                }
            } else if (!eco.deposit(player, round(reward.money() * multiplier))) {
                // The logged amount is the configured one, before the multiplier.
                log.warning("Economy refused to pay " + reward.money() + " to " + player.getName());
            }
        }
        if (reward.xp() > 0) {
            // XP points are rounded to the nearest whole point: 25 × 1.5 = 37.5 gives 38.
            player.giveExp((int) Math.round(reward.xp() * multiplier));
        }
        if (reward.xpLevels() > 0) {
            // Levels ignore the multiplier.
            player.giveExpLevels(reward.xpLevels());
        }
        if (!reward.commands().isEmpty()) {
            runCommands(player, reward, streak);
        }
        if (reward.broadcast() != null && !reward.broadcast().isBlank()) {
            Bukkit.getServer().broadcast(Messages.parse(reward.broadcast(), tags));
        }
    }

    private void runCommands(Player player, Settings.Reward reward, int streak) {
        var name = player.getName();
        // A name outside the pattern skips every command of this reward, while the items, money
        // and XP above are already granted.
        if (!SAFE_NAME.matcher(name).matches()) {
            log.warning("Skipping reward commands for unusual player name '" + name + "'");
            return;
        }
        // Name and UUID are captured as strings before scheduling, so the task does not read the
        // player object.
        var uuid = player.getUniqueId().toString();
        // Console commands run on the global region scheduler, not on the calling thread.
        Bukkit.getGlobalRegionScheduler().run(plugin, task -> {
            for (var template : reward.commands()) {
                // Plain text replacement, applied to each template in turn; placeholders not
                // listed stay as written.
                var command = template
                        .replace("{player}", name)
                        .replace("{uuid}", uuid)
                        .replace("{day}", String.valueOf(reward.day()))
                        .replace("{streak}", String.valueOf(streak));
                // A false result is logged, and the remaining commands still run.
                if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)) {
                    log.warning("Reward command failed or unknown: /" + command);
                }
            }
        });
    }

    static double round(double value) {
        // Rounds to two decimals: 12.3456 becomes 1234.56, which rounds to 1235 and gives 12.35.
        return Math.round(value * 100.0) / 100.0;
    }

    /** Vault formatting if an economy is present, plain number otherwise. */
    public String formatMoney(double amount) {
        var eco = economy();
        // Without an economy the raw double is shown, for example 5.0 as "5.0".
        return eco == null ? String.valueOf(amount) : eco.format(amount);
    }
}
