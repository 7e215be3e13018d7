package link.systemlukas.streakrewards.logic;

import java.time.LocalDate;
import java.util.UUID;

/**
 * Everything remembered about one player.
 *
 * @param streak     days in the current run streak, independent of where the player sits
 *                   inside the configured calendar cycle (which is derived from this)
 * @param bestStreak highest streak ever reached, kept even after resets
 * @param lastClaim  calendar day of the last claim, or null if the player never claimed
 */
public record PlayerData(UUID uuid, String name, int streak, int bestStreak, int totalClaims, LocalDate lastClaim) {

    public static PlayerData fresh(UUID uuid, String name) {
        // A null lastClaim marks a player who never claimed; the calculator offers that player day
        // 1.
        return new PlayerData(uuid, name, 0, 0, 0, null);
    }

    public PlayerData withName(String newName) {
        return new PlayerData(uuid, newName, streak, bestStreak, totalClaims, lastClaim);
    }

    public PlayerData withStreak(int newStreak) {
        // bestStreak only ever rises here and never follows a lower streak down.
        return new PlayerData(uuid, name, newStreak, Math.max(bestStreak, newStreak), totalClaims, lastClaim);
    }

    /**
     * Only the date changes; totalClaims is left as is.
     */
    public PlayerData withLastClaim(LocalDate date) {
        return new PlayerData(uuid, name, streak, bestStreak, totalClaims, date);
    }
}
