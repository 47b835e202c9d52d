package com.melvonix.android.framework.model;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A country and its calling code, as listed in the raw countries resource:
 * {"name": "Malaysia", "callingCode": "60"}.
 */
public class Country implements Comparable<Country>, Serializable {

    private final String mName;

    private final String mCallingCode;

    public Country(@NonNull JSONObject jsonObject) {
        mName = jsonObject.optString("name");
        // Digits without '+'. A country with no code lists an empty array, which reads as "[]".
        mCallingCode = jsonObject.optString("callingCode");
    }

    public String getName() {
        return mName;
    }

    public String getCallingCode() {
        return mCallingCode;
    }

    @Override
    public int compareTo(@NonNull Country country) {
        return mName.compareTo(country.mName);
    }
}
