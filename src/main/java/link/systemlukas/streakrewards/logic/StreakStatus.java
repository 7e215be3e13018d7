package link.systemlukas.streakrewards.logic;

/** Snapshot of everything a GUI or placeholder needs to know, computed in one place. */
public record StreakStatus(boolean canClaim, int effectiveStreak, int claimedInCycle,
                           int day, int missedDays, boolean streakReduced) {
}
