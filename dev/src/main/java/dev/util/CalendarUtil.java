package dev.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Date helpers working on whole days. */
public class CalendarUtil {

    private static long dayStart(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The number of calendar days from <code>to</code> to <code>from</code>. */
    public static int getDaysDifferenceInt(Date from, Date to) {
        return (int) Math.round((dayStart(from) - dayStart(to)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static Date incDay(Date date, int days) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTime();
    }

    /** The later of two dates; a null date counts as the earliest. */
    public static Date max(Date date1, Date date2) {
        if (date1 == null) {
            return date2;
        }
        return (date2 == null || date1.after(date2)) ? date1 : date2;
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
