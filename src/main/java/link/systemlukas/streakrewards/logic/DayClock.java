package link.systemlukas.streakrewards.logic;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.Supplier;

/**
 * Resolves "which calendar day are we in" according to the configured reset time.
 * With a reset at 00:00 the calendar day rolls over at midnight local time; with a
 * reset at 04:30 every day runs from 04:30 until the next 04:30.
 * <p>
 * {@code offsetDays} is a time-travel shift that pushes effective "now" by whole
 * days, and every claim/reset decision follows it.
 */
public final class DayClock {

    private final ZoneId zone;
    private final LocalTime resetTime;
    private final Supplier<Instant> now;
    /**
     * Volatile so that a time-travel change made on one thread is seen by every thread reading the
     * clock.
     */
    private volatile int offsetDays;

    public DayClock(ZoneId zone, LocalTime resetTime, int offsetDays, Supplier<Instant> now) {
        this.zone = zone;
        this.resetTime = resetTime;
        this.offsetDays = offsetDays;
        this.now = now;
    }

    public int offsetDays() {
        return offsetDays;
    }

    /** Time travel: shift effective "now" by this many whole days. */
    public void offsetDays(int days) {
        this.offsetDays = days;
    }

    private ZonedDateTime shiftedNow() {
        // The shift is applied to zoned time, so whole days keep the local wall-clock time across
        // daylight-saving changes.
        return now.get().atZone(zone).plusDays(offsetDays);
    }

    public LocalDate today() {
        // Subtracting the reset time moves moments before the reset into the previous day. With a
        // 04:30 reset, 03:00 on the 10th becomes 22:30 on the 9th (day 9), and 05:00 becomes 00:30
        // on the 10th (day 10).
        return shiftedNow().minusHours(resetTime.getHour()).minusMinutes(resetTime.getMinute()).toLocalDate();
    }

    public Duration untilNextReset() {
        var current = shiftedNow();
        var nextReset = today().plusDays(1).atStartOfDay(zone)
                .plusHours(resetTime.getHour())
                .plusMinutes(resetTime.getMinute());
        var duration = Duration.between(current, nextReset);
        // Never returns a negative duration.
        return duration.isNegative() ? Duration.ZERO : duration;
    }
}
