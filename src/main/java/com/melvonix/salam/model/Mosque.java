package com.melvonix.salam.model;

import android.location.Location;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * A mosque from one result of a places search. A nearby search gives its address as "vicinity", a
 * text search as "formatted_address".
 */
public class Mosque {
    private String mName;
    private String mAddress;
    private Location mLocation;

    public Mosque(@NonNull JSONObject jsonObject) {
        mName = jsonObject.optString("name");
        mAddress = jsonObject.optString("vicinity", jsonObject.optString("formatted_address"));

        JSONObject location = jsonObject.optJSONObject("geometry").optJSONObject("location");
        mLocation = new Location("");
        mLocation.setLatitude(location.optDouble("lat"));
        mLocation.setLongitude(location.optDouble("lng"));
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public Location getLocation() {
        return mLocation;
    }
}
