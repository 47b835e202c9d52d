/*
 * Holds a year, month and day-of-month triple that works as a hash map key and can be turned back
 * into a Date, with the month numbered as java.util.Calendar numbers it.
 */
package com.melvonix.salam.ui.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Simple year, month and day-of-month data structure.
 */
public class SimpleDateStruct {

    private int mYear;
    private int mMonth;
    private int mDate;

    public SimpleDateStruct(int year, int month, int date) {
        mYear = year;
        mMonth = month;
        mDate = date;
    }

    /**
     * Copies the calendar's YEAR, MONTH and DATE fields; for a JakimCalendar these go through its
     * overridden get.
     */
    public SimpleDateStruct(Calendar calendar) {
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDate = calendar.get(Calendar.DATE);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDate() {
        return mDate;
    }

    public Date getTime() {
        // Starts from the current moment, so the hour, minute and second are those of the call. A
        // lenient calendar rolls an out-of-range day over, so day 32 of January gives 1 February.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.YEAR, mYear);
        calendar.set(java.util.Calendar.MONTH, mMonth);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, mDate);

        return calendar.getTime();
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof SimpleDateStruct) {
            SimpleDateStruct thatDateStruct = (SimpleDateStruct) that;
            return ((thatDateStruct.getYear() == mYear)
                    && (thatDateStruct.getMonth() == mMonth)
                    && (thatDateStruct.getDate() == mDate)
            );
        } else {
            // Null and objects that are not SimpleDateStruct are never equal to this one.
            return super.equals(that);
        }
    }

    @Override
    public int hashCode() {
        // Equal structs give equal sums, as hashing requires; for example (2016, 0, 1) hashes to
        // 2017, the same as (2015, 1, 1).
        return mYear + mMonth + mDate;
    }
}
