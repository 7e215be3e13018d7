package link.systemlukas.streakrewards.logic;

/** What missed days do to a streak; see {@link StreakCalculator}. */
public enum MissedDayMode {
    /** Any missed day resets the streak. */
    RESET,
    /** Missed days are ignored; the streak waits. */
    PAUSE,
    /** Up to {@code graceDays} missed days are forgiven, more reset the streak. */
    GRACE,
    /** Each missed day takes {@code rollbackPerDay} off the streak. */
    ROLLBACK
}
