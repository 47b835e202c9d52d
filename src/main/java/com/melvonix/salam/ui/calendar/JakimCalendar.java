/*
 * Converts dates to the Hijri calendar. The day of the month is read from a supplied
 * Gregorian-to-JAKIM map, and every other field, including month and year, comes from Umm al-Qura.
 * Callers set a time with setTime and then call get, getMaximum or getDisplayName, each of which
 * copies that time into one of two static calendars shared by all instances. The per-month index
 * built in the constructor lets getMaximum count the days the map holds for a month.
 * calculateJakimDate and calculatePage translate between page numbers and Hijri year and month,
 * with page 0 being the Umm al-Qura month that contains the date 2016-1-1.
 */
package com.melvonix.salam.ui.calendar;

import com.melvonix.android.framework.util.DateUtils;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * JAKIM calendar backed by a Gregorian-to-JAKIM date map, falling back to
 * the Umm al-Qura calendar for dates that are not in the map.
 */
public class JakimCalendar extends Calendar {

    /**
     * Static, so every instance shares it and each call resets its time before reading;
     * setAndGetField leaves a changed field on it.
     */
    private static final java.util.Calendar UMMALQURA = new UmmalquraCalendar();
    private static final java.util.Calendar GREGORIAN = GregorianCalendar.getInstance();
    /**
     * Lookups go through SimpleDateStruct.equals and hashCode, so they match on year, month and
     * day only.
     */
    private final Map<SimpleDateStruct, SimpleDateStruct> mGregorianToJakimMap = new HashMap<>();
    /**
     * Keyed by the JAKIM date's "year-month"; the list size is the number of days the map gives
     * that month.
     */
    private final Map<String, List<SimpleDateStruct>> mJakimYearMonthToDatesMap = new HashMap<>();

    public JakimCalendar(Map<SimpleDateStruct, SimpleDateStruct> gregorianToJakimMap) {
        mGregorianToJakimMap.putAll(gregorianToJakimMap);

        // Convert to Jakim day month map.
        List<SimpleDateStruct> jakimDates = new ArrayList<>();
        for (SimpleDateStruct gregorianDateStruct : gregorianToJakimMap.keySet()) {
            jakimDates.add(gregorianToJakimMap.get(gregorianDateStruct));
        }

        // Each map entry adds one date to its month, so a month with 30 entries counts 30 days.
        for (SimpleDateStruct jakimDateStruct : jakimDates) {
            String key = String.format("%d-%d",
                    jakimDateStruct.getYear(),
                    jakimDateStruct.getMonth());
            if (!mJakimYearMonthToDatesMap.containsKey(key)) {
                mJakimYearMonthToDatesMap.put(key, new ArrayList<SimpleDateStruct>());
            }
            mJakimYearMonthToDatesMap.get(key).add(jakimDateStruct);
        }
    }

    /**
     * Moves this calendar to the start date and then counts forward by page.
     */
    public SimpleDateStruct calculateJakimDate(int page) {
        // Calculate date
        Date ummalquraStart = DateUtils.dateFromString(
                String.format("%d-1-1", 2016),
                "yyyy-M-d",
                TimeZone.getDefault());
        setTime(ummalquraStart);
        // These go through the overridden get, so they are the Umm al-Qura year and its zero-based
        // month.
        int startYear = get(java.util.Calendar.YEAR);
        int startMonth = get(java.util.Calendar.MONTH);

        // Months are zero-based. For example, with startMonth 3: page 5 gives month 8 of the same
        // year, and page 10 gives monthCount 13, i.e. year + 1, month 1.
        int monthCount = page + startMonth;
        int yearNew = startYear + (monthCount / 12);
        int monthNew = monthCount % 12;
        return new SimpleDateStruct(yearNew, monthNew, 1);
    }

    /**
     * The inverse of calculateJakimDate: the page of the Hijri month the date falls in. Leaves this
     * calendar set to the date.
     */
    public int calculatePage(Date date) {
        SimpleDateStruct firstPage = calculateJakimDate(0);
        setTime(date);
        // Example: with a start of year Y, month 3, a date in year Y+1, month 1 gives 12*1 + 1 - 3
        // = 10, and calculateJakimDate(10) maps back to that month.
        return 12 * (get(java.util.Calendar.YEAR) - firstPage.getYear()) + get(java.util.Calendar.MONTH) - firstPage.getMonth();
    }

    /**
     * Uses the map's day count for the month when it has one, else Umm al-Qura's largest possible
     * month length. The month must be numbered the same way as in the map's structs.
     */
    public int getMaximumDays(int month, int year) {
        String yearMonthKey = String.format("%d-%d", year, month, TimeZone.getDefault());
        return mJakimYearMonthToDatesMap.containsKey(yearMonthKey) ?
                mJakimYearMonthToDatesMap.get(yearMonthKey).size() :
                UMMALQURA.getMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Changes a field on the shared Umm al-Qura calendar and returns that field's English name.
     */
    public String setAndGetField(int field, int value, int style) {
        UMMALQURA.set(field, value);
        return UMMALQURA.getDisplayName(field, style, new Locale("en"));
    }

    @Override
    protected void computeTime() {

    }

    @Override
    protected void computeFields() {

    }

    @Override
    public void add(int field, int amount) {

    }

    @Override
    public void roll(int field, boolean up) {

    }

    @Override
    public int get(int field) {
        int value;

        switch (field) {
            case DAY_OF_MONTH:
                // Turns this calendar's instant into a Gregorian year, zero-based month and day so
                // it can be looked up in the map.
                GREGORIAN.setTime(getTime());
                SimpleDateStruct gregorianStruct = new SimpleDateStruct(GREGORIAN.get(GregorianCalendar.YEAR), GREGORIAN.get(GregorianCalendar.MONTH), GREGORIAN.get(GregorianCalendar.DAY_OF_MONTH));
                SimpleDateStruct jakimStruct = mGregorianToJakimMap.get(gregorianStruct);
                // Dates not in the map fall back to Umm al-Qura's day of month.
                if (jakimStruct == null) {
                    UMMALQURA.setTime(getTime());
                    value = UMMALQURA.get(field);
                } else {
                    value = jakimStruct.getDate();
                }
                break;

            // MONTH and every other field come straight from Umm al-Qura.
            case MONTH:
            default:
                UMMALQURA.setTime(getTime());
                value = UMMALQURA.get(field);
                break;
        }

        return value;
    }

    @Override
    public String getDisplayName(int field, int style, Locale locale) {
        // The locale argument is ignored; names always come out in English.
        UMMALQURA.setTime(getTime());
        return UMMALQURA.getDisplayName(field, style, new Locale("en"));
    }

    @Override
    public int getMinimum(int field) {
        return 0;
    }

    @Override
    public int getMaximum(int field) {
        int max;
        switch (field) {
            // Counts the map's days for the current Umm al-Qura year and month, and falls back to
            // Umm al-Qura's maximum when the map has none.
            case DAY_OF_MONTH:
                UMMALQURA.setTime(getTime());
                String yearMonth = String.format("%d-%d", UMMALQURA.get(Calendar.YEAR), UMMALQURA.get(Calendar.MONTH));
                max = mJakimYearMonthToDatesMap.containsKey(yearMonth) ?
                        mJakimYearMonthToDatesMap.get(yearMonth).size() :
                        UMMALQURA.getMaximum(field);

                break;

            default:
                max = UMMALQURA.getMaximum(field);
                break;
        }
        return max;
    }

    @Override
    public int getActualMaximum(int field) {
        // Same as getMaximum, which already looks at the current month.
        return getMaximum(field);
    }

    @Override
    public int getGreatestMinimum(int field) {
        return 0;
    }

    @Override
    public int getLeastMaximum(int field) {
        return 0;
    }
}
