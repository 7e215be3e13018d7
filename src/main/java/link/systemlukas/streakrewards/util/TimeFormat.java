package link.systemlukas.streakrewards.util;

import java.time.Duration;

/** Short human-readable durations. */
public final class TimeFormat {

    private TimeFormat() {}

    /** The two largest units of a duration, such as {@code 2d 4h}, {@code 5h 3m}, {@code 3m 12s} or {@code 9s}. */
    public static String compact(Duration duration) {
        long s = Math.max(0, duration.toSeconds());
        if (s >= 86_400) {
            return s / 86_400 + "d " + s / 3600 % 24 + "h";
        }
        if (s >= 3600) {
            return s / 3600 + "h " + s / 60 % 60 + "m";
        }
        return s >= 60 ? s / 60 + "m " + s % 60 + "s" : s + "s";
    }
}
