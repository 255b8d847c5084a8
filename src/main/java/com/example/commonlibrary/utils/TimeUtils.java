package com.example.commonlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date helpers of the booking calendar. Months are 1-based (January = 1). */
public class TimeUtils {
    private static final long[] UNIT_MILLIS = {86400000L, 3600000L, 60000L, 1000L, 1L};
    private static final String[] UNIT_NAMES = {"天", "小时", "分钟", "秒", "毫秒"};

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar firstOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // lenient: month 0 is December of the year before
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    /** Number of days of the month, e.g. 29 for 2024-2. */
    public static int getMonthLastDay(int year, int month) {
        return firstOfMonth(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 1-based cell of day 1 in a week row starting on Sunday (Sunday = 1 ... Saturday = 7). */
    public static int getFirstDayIndex(int year, int month) {
        return firstOfMonth(year, month).get(Calendar.DAY_OF_WEEK);
    }

    /** null when the text does not match the format. */
    public static Date string2Date(String time, SimpleDateFormat format) {
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /**
     * Whether a "yyyy-MM-dd" day can be booked: from today up to the same day next month. Anything
     * else, the empty string included, is out of range.
     */
    public static boolean getNesxtMonth(String day) {
        Date date = string2Date(day, new SimpleDateFormat("yyyy-MM-dd"));
        if (date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar start = firstOfMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        start.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return !date.before(start.getTime()) && !date.after(end.getTime());
    }

    /**
     * The span between two times in its largest units, precision of them, e.g. "1天" for two
     * consecutive days at precision 1; "" for no difference.
     */
    public static String getFitTimeSpan(String time0, String time1, SimpleDateFormat format, int precision) {
        long millis = Math.abs(string2Date(time0, format).getTime() - string2Date(time1, format).getTime());
        StringBuilder span = new StringBuilder();
        for (int i = 0; i < UNIT_MILLIS.length && precision > 0; i++) {
            if (millis >= UNIT_MILLIS[i]) {
                span.append(millis / UNIT_MILLIS[i]).append(UNIT_NAMES[i]);
                millis %= UNIT_MILLIS[i];
                precision--;
            }
        }
        return span.toString();
    }
}
