/*
 * Reads the large photo URL nested at s3.photo.large from a JSON object; if either s3 or photo is
 * absent, the URL stays null.
 */
package com.melvonix.salam.model;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class Background {

    private String mBackgroundImageUrl;

    public Background(@NonNull JSONObject jsonObject) {

        // optJSONObject returns null for a missing key or a non-object value, and the nested
        // checks below rely on that.
        JSONObject s3JsonObject = jsonObject.optJSONObject("s3");

        if (s3JsonObject != null) {
            JSONObject photoJsonObject = s3JsonObject.optJSONObject("photo");
            if (photoJsonObject != null) {
                String photo_url = photoJsonObject.optString("large");
                setBackgroundImageUrl(photo_url);
            }
        }
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        mBackgroundImageUrl = backgroundImageUrl;
    }
}
