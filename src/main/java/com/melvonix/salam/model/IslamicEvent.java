/*
 * Holds an event's id, name and date as read from JSON. The date is kept as text and parsed with
 * the yyyy-MM-dd pattern in the default time zone each time getDate is called.
 */
package com.melvonix.salam.model;

import android.support.annotation.NonNull;

import com.melvonix.android.framework.util.DateUtils;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class IslamicEvent implements Comparable<IslamicEvent> {
    private String mId;
    private String mName;
    private String mDate;

    public IslamicEvent(@NonNull JSONObject jsonObject) {
        setId(jsonObject.optString("id"));
        setName(jsonObject.optString("name"));
        setDateString(jsonObject.optString("date"));
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDateString() {
        return mDate;
    }

    public void setDateString(String date) {
        mDate = date;
    }

    /**
     * Returns null when no date string has been set.
     */
    public Date getDate() {
        return mDate != null ? DateUtils.dateFromString(mDate, "yyyy-MM-dd", TimeZone.getDefault()) : null;
    }

    /**
     * Orders events by their parsed dates, so sorting a list puts the earliest event first.
     */
    @Override
    public int compareTo(IslamicEvent anotherEvent) {
        return getDate().compareTo(anotherEvent.getDate());
    }
}
