/*
 * Static helpers that parse, format and shift java.util.Date values. Unless a zone is passed, they
 * work in the device's default time zone and locale. Day and hour offsets add fixed spans of
 * milliseconds, not calendar days.
 */
package com.melvonix.android.framework.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class DateUtils {

    @Nullable
    public static Date dateFromString(@NonNull String input, @NonNull String format, @Nullable TimeZone timeZone) {
        // A null timeZone leaves the formatter on the default zone.
        SimpleDateFormat df = new SimpleDateFormat(format);
        if (timeZone != null) {
            df.setTimeZone(timeZone);
        }

        Date parsedDate = null;

        try {
            parsedDate = df.parse(input);
        } catch (ParseException e) {
            //  Unparseable input yields null.
        }

        return parsedDate;
    }

    public static String stringFromDate(@NonNull Date date, @NonNull String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String stringFromDate(@NonNull Date date, @NonNull String format, @NonNull TimeZone timeZone) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    public static int monthsBetween(@NonNull Date date, @NonNull Date anotherDate) {

        // Get the start date
        Calendar startCalendar = Calendar.getInstance();
        // Ordering the two dates makes the result the same in either argument order, and never
        // negative.
        startCalendar.setTime(date.getTime() < anotherDate.getTime() ? date : anotherDate);

        // Get the end date
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date.getTime() <= anotherDate.getTime() ? anotherDate : date);

        //  Difference in months plus difference in years as months
        int monthsBetween;
        int diffMonth = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
        int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
        // Only calendar months count, not days, so Jan 31 to Feb 1 gives 1 and Jan 1 to Jan 31
        // gives 0. Nov 2020 to Feb 2021 gives (1 - 10) + 1 * 12 = 3.
        monthsBetween = (diffMonth + (diffYear * 12));

        return monthsBetween;
    }

    @Nullable
    public static String timeStringWithDateRange(@NonNull Date startDate, @NonNull Date endDate, @Nullable String format) {

        // With the default pattern, a range reads like "9:00 AM - 5:30 PM", with the AM/PM text
        // taken from the default locale.
        String timeFormat = "h:mm a";
        if (format != null) {
            timeFormat = format;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);

        return String.format("%s - %s", formatter.format(startDate), formatter.format(endDate));
    }

    public static Date relativeDateFrom(@NonNull Date date, int daysAgo) {

        // Each day is subtracted as exactly 24 hours, so across a daylight-saving change the
        // wall-clock time moves by an hour. The Calendar round trip returns the same instant.
        long timeToTrigger = date.getTime() - TimeUnit.DAYS.toMillis(daysAgo);

        Date relativeDate = new Date(timeToTrigger);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(relativeDate);

        return calendar.getTime();
    }

    public static Date relativeDateAfter(@NonNull Date date, int daysToGo) {
        long timeToTrigger = date.getTime() + TimeUnit.DAYS.toMillis(daysToGo);

        return new Date(timeToTrigger);
    }

    public static Date relativeDateFromHours(@NonNull Date date, int hoursAgo) {
        long timeToTrigger = date.getTime() - TimeUnit.HOURS.toMillis(hoursAgo);

        return new Date(timeToTrigger);
    }

    public static Date dateWithTime(@NonNull Date date, int hour, int minute, int second) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields are set in the default zone, keeping the calendar date and zeroing milliseconds.
        // For example, hour 14, minute 30, second 0 gives 14:30:00.000 on that day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static List<Date> datesAfter(@NonNull Date date, int numOfDay) {

        List<Date> dates = new ArrayList<>();
        // The list starts with the given date itself: numOfDay 3 yields date, date + 1 day and
        // date + 2 days. Zero or a negative count yields an empty list.
        for (int i = 0; i < numOfDay; i++) {
            long timeToTrigger = date.getTime() + TimeUnit.DAYS.toMillis(i);
            dates.add(new Date(timeToTrigger));
        }

        return dates;
    }

    public static boolean isSameDayWith(@NonNull Date targetDate, Date dateToCompare) {
        // Compares the formatted day, month and year in the default zone, so the time of day is
        // ignored.
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyy");
        return fmt.format(targetDate).equals(fmt.format(dateToCompare));
    }

    public static boolean isSameDayAndMonthWith(@NonNull Date targetDate, Date dateToCompare) {
        // The year is left out, so March 5 matches March 5 in any year.
        SimpleDateFormat fmt = new SimpleDateFormat("ddMM");
        return fmt.format(targetDate).equals(fmt.format(dateToCompare));
    }

}
