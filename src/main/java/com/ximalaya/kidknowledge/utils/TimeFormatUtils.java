package com.ximalaya.kidknowledge.utils;

import java.util.Locale;

/**
 * Durations in seconds as colon-separated two-digit fields, leading fields only when non-zero:
 * 65 gives "01:05", 3725 gives "01:02:05".
 */
public class TimeFormatUtils {

    /** Up to four fields, days first: 90061 gives "01:01:01:01". */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        long days = s / 86400;
        if (days > 0) {
            return String.format(Locale.US, "%02d:%s", days, formatShortDuration(s % 86400, true));
        }
        return formatShortDuration(s);
    }

    /** At most hours, minutes and seconds; the hours grow past 24. */
    public static String formatShortDuration(long seconds) {
        return formatShortDuration(Math.max(0, seconds), false);
    }

    private static String formatShortDuration(long s, boolean withHours) {
        long hours = s / 3600;
        if (hours > 0 || withHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
