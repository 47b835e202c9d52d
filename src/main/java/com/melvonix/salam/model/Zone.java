/*
 * Describes a zone by its numeric ID, region name, state, zone code and an optional map location.
 * A zone can be built from JSON, from explicit values or from a Parcel. A location exists only
 * when both latitude and longitude are real numbers; otherwise getLocation and getLatLng return
 * null. Zones sort by region name.
 */
package com.melvonix.salam.model;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class Zone implements Comparable<Zone>, Parcelable {
    private Integer mZoneID;
    private String mRegion;
    private String mState;
    private String mZoneCode;
    private Location mLocation;

    public Zone(@NonNull JSONObject jsonObject) {

        if (jsonObject.optJSONObject("title") != null) {
            String title = jsonObject.optJSONObject("title").optString("rendered");
            setRegion(title);
        }

        // A missing or non-numeric id becomes -1.
        mZoneID = jsonObject.optInt("id", -1);

        String state = jsonObject.optString("state");
        setState(state);

        String zoneCode = jsonObject.optString("zone_code");
        setZoneCode(zoneCode);

        // optDouble returns NaN for a missing or non-numeric coordinate. Double.equals treats NaN
        // as equal to NaN, unlike ==, so the check below catches it and no Location is made.
        Double gpsLatitude = jsonObject.optDouble("gps_latitude");
        Double gpsLongitude = jsonObject.optDouble("gps_longitude");
        if (!gpsLatitude.equals(Double.NaN) && !gpsLongitude.equals(Double.NaN)) {
            // The Location gets an empty provider name; only its latitude and longitude are used.
            mLocation = new Location("");
            mLocation.setLatitude(gpsLatitude);
            mLocation.setLongitude(gpsLongitude);
        }
    }

    /**
     * Passing Double.NaN for either coordinate builds a zone without a location, just as the JSON
     * constructor does.
     */
    public Zone(Integer zone_id, String region, String state, String zoneCode, Double gpsLatitude, Double gpsLongitude) {
        mZoneID = zone_id;

        mRegion = region;

        mState = state;

        mZoneCode = zoneCode;

        if (!gpsLatitude.equals(Double.NaN) && !gpsLongitude.equals(Double.NaN)) {
            mLocation = new Location("");
            mLocation.setLatitude(gpsLatitude);
            mLocation.setLongitude(gpsLongitude);
        }
    }

    protected Zone(Parcel in) {
        Bundle bundle = in.readBundle();
        mZoneID = bundle.getInt("mZoneID");
        mRegion = bundle.getString("mRegion");
        mState = bundle.getString("mState");
        mZoneCode = bundle.getString("mZoneCode");

        // writeToParcel skips both coordinate keys when there is no location. Defaulting them to
        // NaN here lets such a zone come back with mLocation null.
        Double gpsLatitude = bundle.getDouble("mLatitude", Double.NaN);
        Double gpsLongitude = bundle.getDouble("mLongitude", Double.NaN);
        if (!gpsLatitude.equals(Double.NaN) && !gpsLongitude.equals(Double.NaN)) {
            mLocation = new Location("");
            mLocation.setLatitude(gpsLatitude);
            mLocation.setLongitude(gpsLongitude);
        }
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    public Integer getZoneID() {
        return mZoneID;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getZoneCode() {
        return mZoneCode;
    }

    public void setZoneCode(String zoneCode) {
        mZoneCode = zoneCode;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Converts the stored location into a LatLng with the same coordinates, or returns null when
     * the zone has no location.
     */
    public LatLng getLatLng() {
        LatLng latLng = null;
        if (mLocation != null) {
            latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }

        return latLng;
    }

    /**
     * Compares region names with String.compareTo, which is case-sensitive, so "Zebra" sorts
     * before "apple" because capitals come first.
     */
    @Override
    public int compareTo(Zone another) {
        return mRegion.compareTo(another.getRegion());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putInt("mZoneID", mZoneID);
        bundle.putString("mRegion", mRegion);
        bundle.putString("mState", mState);
        bundle.putString("mZoneCode", mZoneCode);
        if (mLocation != null) {
            bundle.putDouble("mLatitude", mLocation.getLatitude());
            bundle.putDouble("mLongitude", mLocation.getLongitude());
        }

        dest.writeBundle(bundle);
    }
}
