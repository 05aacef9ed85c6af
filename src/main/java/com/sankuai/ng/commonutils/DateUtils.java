package com.sankuai.ng.commonutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String FULL_MICRO_TIME = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Millis as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String formatFullMicroTime(long millis) {
        return format(millis, FULL_MICRO_TIME);
    }

    /**
     * Millis as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(long millis) {
        return format(millis, DEFAULT_DATE_TIME);
    }

    /**
     * A time in seconds, given as text, in the pattern; "" when the text is not a number.
     */
    public static String formatDate(String seconds, String pattern) {
        try {
            return format(Long.parseLong(seconds.trim()) * 1000L, pattern);
        } catch (Exception e) {
            return "";
        }
    }
}
