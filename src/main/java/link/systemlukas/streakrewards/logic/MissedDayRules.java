package link.systemlukas.streakrewards.logic;

/** How many whole days without a claim a streak survives, and what happens to it. */
public record MissedDayRules(MissedDayMode mode, int graceDays, int rollbackPerDay) {

    /**
     * Default rule: any missed day drops the streak to zero, and both counts are unused.
     */
    public static MissedDayRules reset() {
        return new MissedDayRules(MissedDayMode.RESET, 0, 0);
    }
}
