/*
 * Turns a Calendar into text with any SimpleDateFormat pattern, using Locale.US and a fresh
 * formatter per call.
 */
package cn.dornelia.core.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting of picked dates.
 */
public final class DateUtil {

    /**
     * calendar formatted with pattern, e.g. "yyyy-MM" → "2025-03".
     */
    public static String clanderTodatetime(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
