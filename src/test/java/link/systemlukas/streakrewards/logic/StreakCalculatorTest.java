/*
 * Exercises StreakCalculator through evaluate and applyClaim with fixed dates, covering each
 * missed-day mode and the wrap of the cycle after its last day.
 */
package link.systemlukas.streakrewards.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StreakCalculatorTest {

    private static final LocalDate TODAY = LocalDate.of(2026, 12, 11);

    /** A streak of 5 whose last claim lies {@code missed} whole days before yesterday. */
    private static StreakStatus afterMissing(MissedDayMode mode, int missed) {
        // missed 0 puts the last claim on yesterday, so no day was missed; missed 2 puts it three
        // days back.
        var data = new PlayerData(UUID.randomUUID(), "A", 5, 5, 5, TODAY.minusDays(missed + 1));
        // Two grace days and two days of rollback per missed day, on a 7-day cycle.
        return new StreakCalculator(7, new MissedDayRules(mode, 2, 2)).evaluate(data, TODAY);
    }

    @Test
    void missedDayModes() {
        assertEquals(5, afterMissing(MissedDayMode.RESET, 0).effectiveStreak());
        assertEquals(0, afterMissing(MissedDayMode.RESET, 1).effectiveStreak());
        assertEquals(5, afterMissing(MissedDayMode.PAUSE, 4).effectiveStreak());
        assertEquals(5, afterMissing(MissedDayMode.GRACE, 2).effectiveStreak());
        assertEquals(0, afterMissing(MissedDayMode.GRACE, 3).effectiveStreak());
        var rollback = afterMissing(MissedDayMode.ROLLBACK, 2);
        // Two missed days times a rollback of 2 take 4 off 5, leaving 1.
        assertEquals(1, rollback.effectiveStreak());
        assertTrue(rollback.streakReduced());
        // Three missed days take 6, which is clamped at 0.
        assertEquals(0, afterMissing(MissedDayMode.ROLLBACK, 3).effectiveStreak());
    }

    @Test
    void cycleWrapsAfterTheLastDay() {
        var calc = new StreakCalculator(7, MissedDayRules.reset());
        // A streak of 7 on a 7-day cycle has finished the cycle, so the next claim is day 1 again.
        var data = new PlayerData(UUID.randomUUID(), "A", 7, 7, 7, TODAY.minusDays(1));
        var status = calc.evaluate(data, TODAY);
        assertEquals(1, status.day());
        assertEquals(0, status.claimedInCycle());
        var claimed = calc.applyClaim(data, status, TODAY);
        assertEquals(8, claimed.streak());
        var today = calc.evaluate(claimed, TODAY);
        assertFalse(today.canClaim());
        assertEquals(1, today.day());
        // A second claim on the same day is rejected with an exception.
        assertThrows(IllegalStateException.class, () -> calc.applyClaim(claimed, today, TODAY));
    }
}
