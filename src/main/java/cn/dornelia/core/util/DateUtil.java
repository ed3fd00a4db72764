/*
 * Extracts fields from date strings by parsing them with a fixed pattern into a Calendar; text
 * that does not match throws IllegalArgumentException.
 */
package cn.dornelia.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Parts of the server's date strings: months come as "yyyy-MM" (e.g. "2025-03"), items as
 * "yyyy-MM-dd" (e.g. "2025-03-05"; anything after the day is ignored).
 */
public final class DateUtil {

    /**
     * Ordered Sunday first to match Calendar.DAY_OF_WEEK.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static Calendar parse(String date, String pattern) {
        final Calendar calendar = Calendar.getInstance();
        try {
            // Parsing is lenient by default: "2025-13" parses as January 2026, and a longer string
            // such as "2025-03-05" still parses with "yyyy-MM".
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a " + pattern + " date: " + date, e);
        }
        return calendar;
    }

    /**
     * The current year, e.g. "2026".
     */
    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * getYear("2025-03") → "2025".
     */
    public static String getYear(String date) {
        return String.valueOf(parse(date, "yyyy-MM").get(Calendar.YEAR));
    }

    /**
     * getMonth("2025-03") → "3" (no leading zero).
     */
    public static String getMonth(String date) {
        // Calendar.MONTH counts from 0, so March is 2 and the +1 gives "3".
        return String.valueOf(parse(date, "yyyy-MM").get(Calendar.MONTH) + 1);
    }

    /**
     * getDay("2025-03-05") → "05" (always two digits).
     */
    public static String getDay(String date) {
        return String.format(Locale.US, "%02d", parse(date, "yyyy-MM-dd").get(Calendar.DAY_OF_MONTH));
    }

    /**
     * getWeekOfDate("2025-03-05") → "星期三" ("星期一".."星期日").
     */
    public static String getWeekOfDate(String date) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and minus 1 indexes WEEK_DAYS, e.g. a
        // Wednesday gives 4 → index 3.
        return WEEK_DAYS[parse(date, "yyyy-MM-dd").get(Calendar.DAY_OF_WEEK) - 1];
    }
}
