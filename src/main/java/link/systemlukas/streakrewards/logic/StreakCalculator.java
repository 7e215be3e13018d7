package link.systemlukas.streakrewards.logic;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Pure streak math, independent of the server.
 * <p>
 * The central trick: the player's streak lives independently of the configured
 * calendar cycle. The position in the cycle is derived from it (day = streak mod cycle + 1).
 * That way the cycle length makes no difference — streak and the missed-day rules
 * always behave identically.
 * <p>
 * "Today" is a calendar day according to the configured reset time; the timezone
 * is handled outside. Missed whole days in between are handled by the configured mode.
 */
public final class StreakCalculator {

    private final int calendarDays;
    private final MissedDayRules rules;

    public StreakCalculator(int calendarDays, MissedDayRules rules) {
        if (calendarDays < 1) {
            throw new IllegalArgumentException("calendarDays must be >= 1");
        }
        this.calendarDays = calendarDays;
        this.rules = rules;
    }

    public int calendarDays() {
        return calendarDays;
    }

    public StreakStatus evaluate(PlayerData data, LocalDate today) {
        var last = data.lastClaim();
        if (last == null) {
            return new StreakStatus(true, 0, 0, 1, 0, false);
        }
        if (!last.isBefore(today)) {
            // Already claimed today (or clock moved backwards): show current standing.
            var streak = data.streak();
            // Maps streak 7 in a 7-day cycle to 7, not 0, so a finished cycle still shows as
            // complete today. Streak 0 gives 0.
            var inCycle = streak == 0 ? 0 : ((streak - 1) % calendarDays) + 1;
            // The displayed day is at least 1.
            return new StreakStatus(false, streak, inCycle, Math.max(inCycle, 1), 0, false);
        }
        // A claim yesterday gives 0 missed days; a claim two days ago gives 1.
        int missed = (int) ChronoUnit.DAYS.between(last, today) - 1;
        int stored = data.streak();
        int effective = missed == 0 ? stored : applyMissed(stored, missed);
        // Counts days already claimed in the current cycle. Streak 7 with 7 days gives 0, so today
        // is day 1 of a new cycle.
        int inCycle = effective % calendarDays;
        // streakReduced is true only when the missed-day rules lowered the streak.
        return new StreakStatus(true, effective, inCycle, inCycle + 1, missed, effective < stored);
    }

    private int applyMissed(int stored, int missed) {
        return switch (rules.mode()) {
            case RESET -> 0;
            case PAUSE -> stored;
            // Up to graceDays missed days keep the full streak; one more resets it to zero.
            case GRACE -> missed <= rules.graceDays() ? stored : 0;
            // Example: stored 10, missed 3, 2 per day gives 4. The result never goes below 0.
            case ROLLBACK -> Math.max(0, stored - missed * rules.rollbackPerDay());
        };
    }

    /** @throws IllegalStateException when the player cannot claim (always check status first) */
    public PlayerData applyClaim(PlayerData data, StreakStatus status, LocalDate today) {
        if (!status.canClaim()) {
            throw new IllegalStateException("claim not available");
        }
        // Builds on the already reduced effective streak, not on the stored one.
        int streak = status.effectiveStreak() + 1;
        return new PlayerData(data.uuid(), data.name(), streak,
                Math.max(data.bestStreak(), streak), data.totalClaims() + 1, today);
    }
}
