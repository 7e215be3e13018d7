package link.systemlukas.streakrewards.service;

import java.time.LocalDate;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import link.systemlukas.streakrewards.api.RewardClaimEvent;
import link.systemlukas.streakrewards.logic.PlayerData;
import link.systemlukas.streakrewards.logic.StreakStatus;
import link.systemlukas.streakrewards.storage.Storage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The centre of the plugin. Claims and staff modifications of a streak go
 * through here, so double processing is prevented in one place.
 */
public final class RewardService {

    private final JavaPlugin plugin;
    private final Logger log;
    private final Supplier<Runtime> runtime;
    private final Storage storage;
    private final PlayerCache cache;
    private final RewardGranter granter;

    // Players whose claim is currently being written. A second click during the
    // database round trip must not start a second claim.
    private final Set<UUID> inFlight = ConcurrentHashMap.newKeySet();

    public RewardService(
            JavaPlugin plugin,
            Supplier<Runtime> runtime,
            Storage storage,
            PlayerCache cache,
            RewardGranter granter) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        this.runtime = runtime;
        this.storage = storage;
        this.cache = cache;
        this.granter = granter;
    }

    public PlayerCache cache() {
        return cache;
    }

    public Storage storage() {
        return storage;
    }

    public StreakStatus status(PlayerData data) {
        Runtime rt = runtime.get();
        return rt.calculator().evaluate(data, rt.clock().today());
    }

    public Optional<StreakStatus> status(UUID uuid) {
        return cache.get(uuid).map(this::status);
    }

    /** The highest multiplier a player has a permission for, at least 1. */
    public double multiplier(Player player) {
        // Starting at 1.0 means a configured multiplier below 1 is never chosen. The permission is
        // checked only for values that would raise the current best.
        double best = 1.0;
        for (var entry : runtime.get().settings().multipliers().entrySet()) {
            if (entry.getValue() > best && player.hasPermission(entry.getKey())) {
                best = entry.getValue();
            }
        }
        return best;
    }

    /**
     * Try to claim today's reward. Never blocks the caller on the database.
     *
     * <p>The outcome is reported through the callback; a failed claim is
     * reported as such and never as a completed one.
     */
    public void claim(Player player, Consumer<ClaimOutcome> callback) {
        // Read once, so the status check, the claim and the reward lookup in the callback all use
        // the same settings, calendar and clock, even if a reload swaps the Runtime meanwhile.
        Runtime rt = runtime.get();

        PlayerData data = cache.get(player.getUniqueId()).orElse(null);
        if (data == null) {
            callback.accept(ClaimOutcome.of(ClaimOutcome.Type.NO_DATA));
            return;
        }

        LocalDate today = rt.clock().today();
        StreakStatus status = rt.calculator().evaluate(data, today);
        if (!status.canClaim()) {
            callback.accept(ClaimOutcome.of(ClaimOutcome.Type.ALREADY_CLAIMED));
            return;
        }

        // The set works as a per-player lock. From here on, every path must remove the UUID again,
        // which both scheduler branches below do.
        if (!inFlight.add(player.getUniqueId())) {
            callback.accept(ClaimOutcome.of(ClaimOutcome.Type.BUSY));
            return;
        }

        // The new state is computed up front but reaches the cache only after storage has
        // confirmed the conditional write.
        PlayerData updated = rt.calculator().applyClaim(data.withName(player.getName()), status, today);
        int day = status.day();

        // The result is handed to the player's own scheduler, so the grant, the event and the
        // callback run where the player may be touched. The second runnable runs instead if the
        // player is no longer there.
        storage.claim(updated, day, today).whenComplete((stored, error) -> player.getScheduler()
                .run(
                        plugin,
                        task -> {
                            // Released before anything else, so an error or a refused claim does
                            // not leave the player locked.
                            inFlight.remove(player.getUniqueId());

                            if (error != null) {
                                log.severe("Could not store claim for " + player.getName() + ": " + error.getMessage());
                                callback.accept(ClaimOutcome.of(ClaimOutcome.Type.ERROR));
                                return;
                            }
                            if (!stored) {
                                // The stored row no longer allows a claim: this player
                                // has already claimed today elsewhere. Align and report.
                                reload(player);
                                callback.accept(ClaimOutcome.of(ClaimOutcome.Type.ALREADY_CLAIMED));
                                return;
                            }

                            cache.put(updated);
                            // The reward is looked up with the same day and the same Runtime that
                            // produced the status.
                            granter.grant(player, rt.settings().calendar().rewards().get(day), updated.streak(), multiplier(player));
                            Bukkit.getPluginManager().callEvent(new RewardClaimEvent(player, day, updated.streak()));
                            callback.accept(new ClaimOutcome(ClaimOutcome.Type.SUCCESS, day, updated));
                        },
                        () -> inFlight.remove(player.getUniqueId()))); // player already gone
    }

    private void reload(Player player) {
        storage.load(player.getUniqueId(), player.getName()).thenAccept(cache::put);
    }

    // ---------------------------------------------------------------- staff

    /**
     * Resolve a name for a staff command. A cached online player is matched
     * exactly; anyone else by their stored name. Looking a player up never
     * creates a row.
     */
    public CompletableFuture<Optional<PlayerData>> resolve(String name) {
        // An online player is matched by exact name only. Everyone else goes to the
        // case-insensitive stored-name search.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            Optional<PlayerData> cached = cache.get(online.getUniqueId());
            if (cached.isPresent()) {
                return CompletableFuture.completedFuture(cached);
            }
        }
        return storage.findByName(name);
    }

    /**
     * Persist a staff modification and push it into the cache if the player is
     * loaded. Unlike a claim this overwrites the stored values unconditionally.
     */
    public CompletableFuture<Void> update(PlayerData data) {
        // Only players already in the cache are updated there, so a staff edit never adds an
        // offline player to it.
        if (cache.get(data.uuid()).isPresent()) {
            cache.put(data);
        }
        return storage.save(data);
    }
}
