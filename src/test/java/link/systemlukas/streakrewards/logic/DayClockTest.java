/*
 * Checks that DayClock's day ends at the reset time: at 03:00 UTC with a 04:30 reset it is still
 * the previous date, the next reset is 90 minutes away, and offsetDays(2) moves the date forward
 * two days.
 */
package link.systemlukas.streakrewards.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class DayClockTest {

    @Test
    void dayRollsOverAtTheResetTimeAndFollowsTheOffset() {
        var clock = new DayClock(ZoneOffset.UTC, LocalTime.of(4, 30), 0, () -> Instant.parse("2026-12-11T03:00:00Z"));
        assertEquals(LocalDate.of(2026, 12, 10), clock.today());
        assertEquals(Duration.ofMinutes(90), clock.untilNextReset());
        clock.offsetDays(2);
        assertEquals(LocalDate.of(2026, 12, 12), clock.today());
    }
}
