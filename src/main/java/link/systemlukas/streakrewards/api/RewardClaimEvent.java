package link.systemlukas.streakrewards.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/** Fired on the player's thread after a claim was stored and its reward granted. */
public final class RewardClaimEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int day;
    private final int streak;

    public RewardClaimEvent(Player player, int day, int streak) {
        this.player = player;
        this.day = day;
        this.streak = streak;
    }

    public Player getPlayer() {
        return player;
    }

    /** The calendar day whose reward was granted. */
    public int getDay() {
        return day;
    }

    /** The streak after the claim. */
    public int getStreak() {
        return streak;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
