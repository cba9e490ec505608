/*
 * Formats epoch milliseconds as year-month-day strings in the device's default time zone and
 * compares two such strings to test whether a timestamp falls on the current day.
 */
package com.valrenia.www.util;

import java.text.SimpleDateFormat;

public class DateUtil {
    private static String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 返回yyyy-MM-dd格式的日期
     */
    public static String formatDateToYYMMDD(long date) {
        SimpleDateFormat dateFormat = getSimpleDateFormat(YYYY_MM_DD);
        return dateFormat.format(date);
    }

    public static boolean isToday(long whichDay) {
        // Zero is treated as no date and gives false rather than the epoch day.
        if (whichDay == 0) {
            return false;
        }

        String todayStr = formatDateToYYMMDD(System.currentTimeMillis());
        return todayStr.equals(formatDateToYYMMDD(whichDay));
    }

    private static SimpleDateFormat getSimpleDateFormat(String format) {
        return new SimpleDateFormat(format);
    }
}
