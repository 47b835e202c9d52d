package com.melvonix.salam.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melvonix.salam.controller.SolatController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Prayer times for one zone on one date. Each time is stored as a full Date on that day in the
 * default time zone.
 */
public class SolatTime {

    private static final String TAG = "SolatTime";
    private String mZoneCode;
    private Date mDate;

    private Map<SolatController.Solat, Date> mSolatTimeMap = new HashMap<>();

    public SolatTime(@NonNull JSONObject jsonObject) {
        mZoneCode = jsonObject.optString("zone_code");

        // Convert date from string to date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String dateString = jsonObject.optString("date");
        try {
            mDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, "SolatTime unable to parse date");
            // Without a date the times cannot be placed, so the map stays empty.
            return;
        }

        // Convert prayer time from string to date, using the date parsed above
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // optString returns an empty string for a missing key, so that value fails to parse and
        // control goes to the catch below.
        String imsakString = jsonObject.optString("imsak");
        String subuhString = jsonObject.optString("subuh");
        String syurukString = jsonObject.optString("syuruk");
        String zohorString = jsonObject.optString("zohor");
        String asarString = jsonObject.optString("asar");
        String maghribString = jsonObject.optString("maghrib");
        String isyakString = jsonObject.optString("isyak");

        // All parses run before any put, so one unparsable time, including imsak or syuruk, leaves
        // the map empty.
        try {
            // Imsak and syuruk are parsed but not stored in the map
            mergeDateAndTime(mDate, timeFormat.parse(imsakString));
            Date subuhTime = mergeDateAndTime(mDate, timeFormat.parse(subuhString));
            mergeDateAndTime(mDate, timeFormat.parse(syurukString));
            Date zohorTime = mergeDateAndTime(mDate, timeFormat.parse(zohorString));
            Date asarTime = mergeDateAndTime(mDate, timeFormat.parse(asarString));
            Date maghribTime = mergeDateAndTime(mDate, timeFormat.parse(maghribString));
            Date isyakTime = mergeDateAndTime(mDate, timeFormat.parse(isyakString));

            mSolatTimeMap.put(SolatController.Solat.SUBUH, subuhTime);
            mSolatTimeMap.put(SolatController.Solat.ZOHOR, zohorTime);
            mSolatTimeMap.put(SolatController.Solat.ASAR, asarTime);
            mSolatTimeMap.put(SolatController.Solat.MAGRHIB, maghribTime);
            mSolatTimeMap.put(SolatController.Solat.ISYAK, isyakTime);
        } catch (ParseException e) {
            Log.e(TAG, "SolatTime: unable to parse time");
        }
    }

    /**
     * Combines the calendar date of one Date with the hour and minute of another.
     * @param givenDate Date object containing year, month, date
     * @param givenTime Date object containing hour and minute
     * @return A Date object on the given date at the given hour and minute
     */
    private Date mergeDateAndTime(Date givenDate, Date givenTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(givenTime);
        // HOUR runs 0 to 11, so AM_PM must be carried over as well. For example, 19:30 gives HOUR
        // 7 with AM_PM set to PM.
        int givenHour = calendar.get(Calendar.HOUR);
        int givenMinute = calendar.get(Calendar.MINUTE);
        int givenAmPm = calendar.get(Calendar.AM_PM);

        // Keeps the year, month and day of givenDate. Seconds and milliseconds also come from
        // givenDate, which is midnight when parsed from yyyy-MM-dd, so the seconds of the parsed
        // time are dropped.
        calendar.setTime(givenDate);
        calendar.set(Calendar.HOUR, givenHour);
        calendar.set(Calendar.MINUTE, givenMinute);
        calendar.set(Calendar.AM_PM, givenAmPm);

        return calendar.getTime();
    }

    public Date getDate() {
        return mDate;
    }

    public String getZoneCode() {
        return mZoneCode;
    }

    public Map<SolatController.Solat, Date> getSolatTimeMap() {
        return mSolatTimeMap;
    }
}
