package com.lanrato.riversdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fixed-width local times, largest unit first, so their text order is their time order.
 */
public class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    /** The current time in format's form. */
    public static String getTimestamp() {
        return format(System.currentTimeMillis());
    }
}
