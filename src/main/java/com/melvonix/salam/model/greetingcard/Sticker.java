/*
 * Reads a sticker's image URL, description and message from JSON. Equality and hashing depend on
 * the image URL alone, so stickers loaded twice from the same URL can be de-duplicated in sets and
 * lists.
 */
package com.melvonix.salam.model.greetingcard;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class Sticker {
    private String mJawiArtImageUrl;
    private String mDescription;
    private String mMessage;

    /**
     * The image URL comes from s3.jawi_photo.large and stays null if either object is missing.
     * Description and message become empty strings when their keys are absent.
     */
    public Sticker(@NonNull JSONObject jsonObject) {
        JSONObject s3JsonObject = jsonObject.optJSONObject("s3");
        if (s3JsonObject != null) {
            JSONObject photoJsonObject = s3JsonObject.optJSONObject("jawi_photo");
            if (photoJsonObject != null) {
                final String photoUrl = photoJsonObject.optString("large");
                mJawiArtImageUrl = photoUrl;
            }
        }
        mDescription = jsonObject.optString("description");
        mMessage = jsonObject.optString("message");
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other sticker's URL is non-null and matches this one. A sticker
        // whose URL is null therefore never equals another sticker.
        boolean isEqual = false;
        if (obj instanceof Sticker) {
            Sticker anotherSticker = (Sticker) obj;
            if (anotherSticker.getJawiArtImageUrl() != null
                    && anotherSticker.getJawiArtImageUrl().equals(getJawiArtImageUrl())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * Rests on the image URL alone, as equals does.
     */
    @Override
    public int hashCode() {
        return mJawiArtImageUrl != null ? mJawiArtImageUrl.hashCode() : 0;
    }

    public String getJawiArtImageUrl() {
        return mJawiArtImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMessage() {
        return mMessage;
    }
}
