/*
 * Handles the staff command: the first argument, in any case, picks info, set, reload or
 * timetravel, and any malformed form ends in the usage message. Info and set look the player up
 * through the reward service asynchronously and answer from its callback, so their replies arrive
 * after onCommand has returned. Timetravel changes the clock of the Runtime current at that
 * moment, while reload swaps the Runtime before its reply is sent.
 */
package link.systemlukas.streakrewards.command;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import link.systemlukas.streakrewards.StreakRewardsPlugin;
import link.systemlukas.streakrewards.service.RewardService;
import link.systemlukas.streakrewards.service.Runtime;
import link.systemlukas.streakrewards.util.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/** {@code /streakadmin info|set|reload|timetravel}: staff tools. */
public final class AdminCommand implements CommandExecutor {

    private final StreakRewardsPlugin plugin;
    private final Supplier<Runtime> runtime;
    private final RewardService service;

    public AdminCommand(StreakRewardsPlugin plugin, Supplier<Runtime> runtime, RewardService service) {
        this.plugin = plugin;
        this.runtime = runtime;
        this.service = service;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        // Snapshot taken before a reload could replace it; the reload branch reads runtime.get()
        // afresh so its reply uses the newly loaded messages.
        var rt = runtime.get();
        // No arguments map to an empty key, which reaches default; an arrow case whose checks fail
        // leaves the switch without falling through and ends in the usage message.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "info" -> {
                if (args.length == 2) {
                    info(sender, args[1]);
                    return true;
                }
            }
            case "set" -> {
                // One to nine digits keeps parseInt within int range and rejects negatives; for
                // example 1234567890 has ten digits and gets the usage message.
                if (args.length == 3 && args[2].matches("\\d{1,9}")) {
                    set(sender, args[1], Integer.parseInt(args[2]));
                    return true;
                }
            }
            case "reload" -> {
                plugin.reload();
                sender.sendMessage(runtime.get().messages().chat("command.reloaded"));
                return true;
            }
            case "timetravel" -> {
                // Up to six digits with an optional minus sign, so a negative offset such as -3 is
                // accepted while a larger value shows usage.
                if (args.length == 2 && args[1].matches("-?\\d{1,6}")) {
                    rt.clock().offsetDays(Integer.parseInt(args[1]));
                    sender.sendMessage(rt.messages().chat("command.timetravel",
                            Messages.text("days", rt.clock().offsetDays()), Messages.text("today", rt.clock().today())));
                    return true;
                }
            }
            default -> { }
        }
        sender.sendMessage(rt.messages().chat("command.usage"));
        return true;
    }

    /** Name, streak, best streak, claims and last claim of an online or stored player. */
    private void info(CommandSender sender, String name) {
        // The message source is fetched inside the callback, since a reload may finish before the
        // lookup does.
        service.resolve(name).thenAccept(found -> {
            var msg = runtime.get().messages();
            if (found.isEmpty()) {
                sender.sendMessage(msg.chat("command.unknown-player", Messages.text("player", name)));
                return;
            }
            var d = found.get();
            sender.sendMessage(msg.chat("command.info",
                    Messages.text("player", d.name()),
                    Messages.text("streak", service.status(d).effectiveStreak()),
                    Messages.text("best", d.bestStreak()),
                    Messages.text("claims", d.totalClaims()),
                    Messages.text("last", d.lastClaim() == null ? msg.raw("command.never") : d.lastClaim())));
        });
    }

    /**
     * Sets a streak. A last claim before yesterday moves to yesterday, so the
     * new streak still stands when the player next claims.
     */
    private void set(CommandSender sender, String name, int streak) {
        service.resolve(name).thenCompose(found -> {
            var rt = runtime.get();
            if (found.isEmpty()) {
                sender.sendMessage(rt.messages().chat("command.unknown-player", Messages.text("player", name)));
                return CompletableFuture.completedFuture(null);
            }
            // Example: today is the 10th and the stored last claim is the 5th; the last claim
            // becomes the 9th. A player who never claimed, with a null last claim, also gets the
            // 9th.
            var yesterday = rt.clock().today().minusDays(1);
            var d = found.get().withStreak(streak);
            if (d.lastClaim() == null || d.lastClaim().isBefore(yesterday)) {
                d = d.withLastClaim(yesterday);
            }
            // Captured in its own variable because d is reassigned above and so cannot be used
            // inside the lambda.
            var player = d.name();
            // The confirmation runs only after the update completes normally; if the update fails,
            // no message is sent.
            return service.update(d).thenRun(() -> sender.sendMessage(rt.messages().chat("command.set",
                    Messages.text("player", player), Messages.text("streak", streak))));
        });
    }
}
