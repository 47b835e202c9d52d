package com.melvonix.salam.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.melvonix.android.framework.controller.BaseController;
import com.melvonix.salam.ui.calendar.JakimCalendar;
import com.melvonix.salam.ui.calendar.SimpleDateStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JAKIM calendar of the months the calendar screen pages through (2016 to this year, and in Hijri
 * to the end of this Hijri year), and the date selected on it.
 */
public class CalendarController extends BaseController<CalendarController> {

    private static final int FIRST_YEAR = 2016;
    private static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static CalendarController sharedInstance;
    private final JakimCalendar mJakimCalendar;
    private final Map<SimpleDateStruct, Date> mJakimToGregorianMap = new HashMap<>();
    private Date mSelectedDate;

    public enum EventType implements BaseController.UpdateType {
        DATE_SELECTED
    }

    public static CalendarController getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CalendarController();
        }

        return sharedInstance;
    }

    /**
     * Maps each day from a month before the first year to a month after the year after the last one
     * to its Umm al-Qura date, so that every Hijri month shown is whole.
     */
    private CalendarController() {
        Map<SimpleDateStruct, SimpleDateStruct> gregorianToJakimMap = new HashMap<>();
        Calendar gregorian = new GregorianCalendar(FIRST_YEAR - 1, Calendar.DECEMBER, 1);
        Calendar end = new GregorianCalendar(LAST_YEAR + 2, Calendar.FEBRUARY, 1);
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        while (gregorian.before(end)) {
            hijri.setTime(gregorian.getTime());
            SimpleDateStruct jakimDate = new SimpleDateStruct(hijri);
            gregorianToJakimMap.put(new SimpleDateStruct(gregorian), jakimDate);
            mJakimToGregorianMap.put(jakimDate, gregorian.getTime());
            gregorian.add(Calendar.DAY_OF_MONTH, 1);
        }
        mJakimCalendar = new JakimCalendar(gregorianToJakimMap);
    }

    public JakimCalendar getJakimCalendar() {
        return mJakimCalendar;
    }

    public void selectDate(@NonNull Date date) {
        mSelectedDate = date;
        notifyListeners(EventType.DATE_SELECTED);
    }

    @Nullable
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * @return Each day of the Gregorian month, at midnight.
     */
    public List<Date> getGregorianDates(int month, int year) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = new GregorianCalendar(year, month, 1);
        while (calendar.get(Calendar.MONTH) == month) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * The calendar pager passes its page as a Gregorian month and year; the page's Hijri month is
     * the one the JAKIM calendar gives for that page.
     *
     * @return The Gregorian date of each day of that Hijri month, at midnight.
     */
    public List<Date> getJakimGregorianEquivalentDates(int month, int year) {
        SimpleDateStruct jakimMonth = mJakimCalendar.calculateJakimDate(month + 12 * (year - FIRST_YEAR));
        List<Date> dates = new ArrayList<>();
        for (int day = 1; day <= mJakimCalendar.getMaximumDays(jakimMonth.getMonth(), jakimMonth.getYear()); day++) {
            dates.add(getGregorianEquivalent(jakimMonth.getYear(), jakimMonth.getMonth(), day));
        }
        return dates;
    }

    /**
     * @param month 0-based Hijri month
     */
    public Date getGregorianEquivalent(int year, int month, int day) {
        return mJakimToGregorianMap.get(new SimpleDateStruct(year, month, day));
    }
}
