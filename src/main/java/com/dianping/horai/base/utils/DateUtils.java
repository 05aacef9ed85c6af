package com.dianping.horai.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates and times of the queue: "yyyy-MM-dd" days, "HH:mm" times of day, and weekday flags with
 * Monday at index 0.
 */
public class DateUtils {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date());
    }

    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date());
    }

    public static String getBlankBySize(int size) {
        StringBuilder resultStr = new StringBuilder();
        for (int i = 0; i < size; i++) {
            resultStr.append(" ");
        }
        return resultStr.toString();
    }

    public static String dateFormatToString(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(time));
    }

    public static String calendarToYMD(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * The midnight that starts the day of time, in epoch milliseconds.
     */
    public static long getDateTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean checkSameDate(long time) {
        return getDateTime(time) == getDateTime(System.currentTimeMillis());
    }

    /**
     * The name of weekday index (0 is Monday), or "" outside 0..6.
     */
    public static String convertWeekday(int index) {
        return index >= 0 && index < WEEKDAYS.length ? WEEKDAYS[index] : "";
    }

    /**
     * "每天" when every day is flagged, else the flagged names joined by "、"; "" for no list.
     */
    public static String convertWeekdayListString(List<Integer> weekdayBits) {
        if (weekdayBits == null || weekdayBits.isEmpty()) {
            return "";
        }
        if (!weekdayBits.contains(0)) {
            return "每天";
        }
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < weekdayBits.size(); i++) {
            String text = convertWeekday(i);
            if (weekdayBits.get(i) != null && weekdayBits.get(i) == 1 && !text.isEmpty()) {
                if (value.length() > 0) {
                    value.append("、");
                }
                value.append(text);
            }
        }
        return value.toString();
    }

    /**
     * Whether today is flagged; no flags at all mean every day.
     */
    public static boolean checkInWeekday(int[] weekdayBits) {
        if (weekdayBits == null || weekdayBits.length == 0) {
            return true;
        }
        // Calendar counts Sunday as 1; index 0 is Monday.
        int index = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return index < weekdayBits.length && weekdayBits[index] == 1;
    }

    /**
     * Whether today lies within the days dateBegin..dateEnd ("yyyy-MM-dd", both included). A
     * missing end leaves the range open.
     */
    public static boolean checkInDate(String dateBegin, String dateEnd) {
        String today = getCurrentDate();
        Long begin = parseDay(dateBegin);
        Long end = parseDay(dateEnd);
        Long now = parseDay(today);
        if (now == null) {
            return false;
        }
        return (begin == null || now >= begin) && (end == null || now <= end);
    }

    /**
     * Whether the time of day now lies within timeBegin..timeEnd ("HH:mm"). An end before the
     * begin runs past midnight; no times at all mean all day.
     */
    public static boolean checkInTime(String timeBegin, String timeEnd) {
        if (TextUtils.isEmpty(timeBegin) && TextUtils.isEmpty(timeEnd)) {
            return true;
        }
        int begin = minuteOfDay(timeBegin);
        int end = minuteOfDay(timeEnd);
        if (begin < 0 || end < 0) {
            return false;
        }
        int now = currentMinuteOfDay();
        if (begin <= end) {
            return now >= begin && now <= end;
        }
        return now >= begin || now <= end;
    }

    public static boolean checkInPeriod(int[] weekdayBits, String timeBegin, String timeEnd) {
        return checkInWeekday(weekdayBits) && checkInTime(timeBegin, timeEnd);
    }

    /**
     * Whether the time of day timeBegin ("HH:mm") has been reached today; no time counts as begun.
     */
    public static boolean checkTimeBegin(String timeBegin) {
        int begin = minuteOfDay(timeBegin);
        return begin < 0 || currentMinuteOfDay() >= begin;
    }

    private static int currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static int minuteOfDay(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Long parseDay(String day) {
        if (TextUtils.isEmpty(day)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
