/*
 * Formats epoch-millisecond stamps into fixed-pattern strings in the default time zone and locale,
 * and parses several of those patterns back into stamps. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls. The parse methods return 0
 * when the text does not match. format picks a relative label by comparing a stamp with midnight
 * today. haveTimeGap tests whether two stamps are more than three minutes apart.
 */
package io.cyrerex.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String toTime(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(stamp));
    }

    public static String toDate(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(new Date(stamp));
    }

    public static String toYearDate(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日");
        return sdf.format(new Date(stamp));
    }

    public static String toDateTime(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(new Date(stamp));
    }

    public static String toYDateTime(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(stamp));
    }

    /**
     * Inverse of toYDateTime; since that pattern stops at minutes, a round trip drops seconds and
     * milliseconds.
     */
    public static long toDateTimeTamp(String string) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date date = sdf.parse(string);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String toYearMonth(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(new Date(stamp));
    }

    public static String pointToDate(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
        return sdf.format(new Date(stamp));
    }

    /**
     * Reads the pattern pointToDate writes; the result is the first instant of that month.
     */
    public static long toYearMonthTamp(String string) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM");
            Date date = simpleDateFormat.parse(string);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The result is the first instant of the given year.
     */
    public static long toYearTamp(String string) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
            Date date = simpleDateFormat.parse(string);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Expects a four-digit year, unlike the two-digit year toYearDate writes.
     */
    public static long toDateTamp(String string) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = simpleDateFormat.parse(string);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String pointToYear(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(stamp));
    }

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final long TWO_DAY = 2 * 24 * 60 * 60 * 1000L;

    /**
     * After midnight today the result is HH:mm, and in the 24 hours before that it is 昨天. In the
     * next 24 hours back it is 前天, then MM月dd日 back to January 1 of this year, and yy年MM月dd日
     * before that.
     */
    public static String format(long timestamp) {
        Calendar cal = Calendar.getInstance();
        // Moving cal to 00:00:00.000 today makes it the reference point for every comparison
        // below.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        String time = "";
        // Strict >: a stamp exactly at midnight counts as 昨天, and future stamps land here and show
        // as a time. For example, a stamp 30 hours before midnight fails the first two tests and
        // gives 前天.
        if (timestamp > cal.getTimeInMillis()) {
            time = toTime(timestamp);
        } else if (timestamp > cal.getTimeInMillis() - ONE_DAY) {
            time = "昨天";
        } else if (timestamp > cal.getTimeInMillis() - TWO_DAY) {
            time = "前天";
        } else {
            // Moves cal back to midnight on January 1 of the current year, as the time fields are
            // already zeroed.
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            if (timestamp > cal.getTimeInMillis()) {
                time = toDate(timestamp);
            } else {
                time = toYearDate(timestamp);
            }
        }
        return time;
    }

    /**
     * Three minutes, 180000 ms.
     */
    private static final int TIME_INTERVAL = 3 * 60 * 1000;

    /**
     * 是否相隔3分钟以上
     */
    public static boolean haveTimeGap(long lastTime, long time) {
        // Strict >: a gap of exactly 180000 ms is false, and so is a time earlier than lastTime.
        return time - lastTime > TIME_INTERVAL;
    }

}
