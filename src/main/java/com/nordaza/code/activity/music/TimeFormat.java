package com.nordaza.code.activity.music;

import java.util.Locale;

/**
 * Formats a position or duration in ms as mm:ss, e.g. 215000 gives "03:35".
 */
public class TimeFormat {

    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
