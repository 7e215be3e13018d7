/*
 * Answers PlaceholderAPI requests under the "streakrewards" identifier. Each request reads the
 * current runtime and the player's cached data, and derives a StreakStatus through the service.
 * The parameter is then mapped, case-insensitively, to a string. "days_total" is answered for
 * anyone, players without a cache entry get fixed defaults from the message config, and
 * unrecognised parameters return null, which PlaceholderAPI treats as an unknown placeholder.
 */
package link.systemlukas.streakrewards.placeholder;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import link.systemlukas.streakrewards.logic.PlayerData;
import link.systemlukas.streakrewards.logic.StreakStatus;
import link.systemlukas.streakrewards.service.PlayerCache;
import link.systemlukas.streakrewards.service.RewardService;
import link.systemlukas.streakrewards.service.Runtime;
import link.systemlukas.streakrewards.util.TimeFormat;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion. All player values come from the player cache;
 * players without cached data get default answers.
 */
public final class StreakExpansion extends PlaceholderExpansion {

    private final JavaPlugin plugin;
    private final Supplier<Runtime> runtime;
    private final RewardService service;
    private final PlayerCache cache;

    public StreakExpansion(JavaPlugin plugin, Supplier<Runtime> runtime, RewardService service) {
        this.plugin = plugin;
        this.runtime = runtime;
        this.service = service;
        this.cache = service.cache();
    }

    @Override public @NotNull String getIdentifier() { return "streakrewards"; }
    @Override public @NotNull String getAuthor() { return "ExampleDev"; }
    @Override public @NotNull String getVersion() { return plugin.getPluginMeta().getVersion(); }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        var rt = runtime.get();
        // A null player is treated like an uncached one and gets the default answers.
        var data = player == null ? Optional.<PlayerData>empty() : cache.get(player.getUniqueId());

        // Checked before the data lookup result, so the cycle length is shown even without player
        // data.
        if (params.equalsIgnoreCase("days_total")) {
            return String.valueOf(rt.calculator().calendarDays());
        }
        if (data.isEmpty()) {
            return switch (params.toLowerCase(Locale.ROOT)) {
                case "streak", "best_streak", "total_claims", "current_day", "next_claim_seconds" -> "0";
                case "claimed_today", "can_claim" -> rt.messages().raw("placeholder.answer-no");
                case "next_claim" -> rt.messages().raw("placeholder.unknown");
                default -> null;
            };
        }

        var d = data.get();
        // Status is computed fresh on every request instead of being cached with the data.
        StreakStatus status = service.status(d);
        var yes = rt.messages().raw("placeholder.answer-yes");
        var no = rt.messages().raw("placeholder.answer-no");

        return switch (params.toLowerCase(Locale.ROOT)) {
            // Uses the status's effective streak, not the stored streak in d.
            case "streak" -> String.valueOf(status.effectiveStreak());
            case "best_streak" -> String.valueOf(d.bestStreak());
            case "total_claims" -> String.valueOf(d.totalClaims());
            // The inverse of can_claim: a player who cannot claim is reported as having claimed
            // today.
            case "claimed_today" -> status.canClaim() ? no : yes;
            case "can_claim" -> status.canClaim() ? yes : no;
            case "current_day" -> String.valueOf(status.day());
            // While a claim is open, this shows the configured "now" text instead of a countdown
            // to the next reset.
            case "next_claim" -> status.canClaim()
                    ? rt.messages().raw("placeholder.now")
                    : TimeFormat.compact(rt.clock().untilNextReset());
            // Reports 0 while a claim is open; otherwise it gives whole seconds until the clock's
            // next reset.
            case "next_claim_seconds" -> String.valueOf(
                    status.canClaim() ? 0 : rt.clock().untilNextReset().toSeconds());
            default -> null;
        };
    }
}
