/*
 * Builds a greeting-card background from a JSON object and carries it between Android components
 * as a Parcelable. The JSON constructor and the Parcel constructor both fill the same three
 * fields. writeToParcel must write them in the order that the Parcel constructor reads them back.
 */
package com.melvonix.salam.model.greetingcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public class CardBackground implements Parcelable {
    private String mBackgroundImageUrl;
    private boolean mLightBackground = false;
    private String mBackgroundThumbnailImageUrl;

    /**
     * Reads fields in the same order writeToParcel writes them: image URL string, the light flag
     * as a byte, then the thumbnail URL string.
     */
    protected CardBackground(Parcel in) {
        mBackgroundImageUrl = in.readString();
        mLightBackground = in.readByte() != 0;
        mBackgroundThumbnailImageUrl = in.readString();
    }

    /**
     * Reads the URLs from s3.background.large and s3.background.thumbnail. If "s3" or "background"
     * is missing, both URLs stay null. If a key inside "background" is missing, optString gives an
     * empty string instead.
     */
    public CardBackground(@NonNull JSONObject jsonObject) {
        JSONObject s3JsonObject = jsonObject.optJSONObject("s3");
        if (s3JsonObject != null) {
            JSONObject photoJsonObject = s3JsonObject.optJSONObject("background");
            if (photoJsonObject != null) {
                final String photoUrl = photoJsonObject.optString("large");
                mBackgroundImageUrl = photoUrl;
                final String photoThumbnailUrl = photoJsonObject.optString("thumbnail");
                mBackgroundThumbnailImageUrl = photoThumbnailUrl;
            }
        }
        // The flag is read as a string defaulting to "0" and parsed as an int, so only a value of
        // 1 sets it. A non-numeric string makes parseInt throw NumberFormatException out of the
        // constructor.
        final int lightBackground = Integer.parseInt(jsonObject.optString("light_background", "0"));
        if (lightBackground == 1) {
            mLightBackground = true;
        }
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public void setBackgroundImageUrl(final String backgroundImageUrl) {
        mBackgroundImageUrl = backgroundImageUrl;
    }

    public String getBackgroundThumbnailImageUrl() {
        return mBackgroundThumbnailImageUrl;
    }

    public void setBackgroundThumbnailImageUrl(final String backgroundThumbnailImageUrl) {
        mBackgroundThumbnailImageUrl = backgroundThumbnailImageUrl;
    }

    public boolean hasLightBackground() {
        return mLightBackground;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBackgroundImageUrl);
        dest.writeByte((byte) (mLightBackground ? 1 : 0));
        dest.writeString(mBackgroundThumbnailImageUrl);
    }

    /**
     * Android finds this static field by name to rebuild instances, and to size arrays when
     * unparcelling lists.
     */
    public static final Parcelable.Creator<CardBackground> CREATOR = new Parcelable.Creator<CardBackground>() {
        @Override
        public CardBackground createFromParcel(Parcel in) {
            return new CardBackground(in);
        }

        @Override
        public CardBackground[] newArray(int size) {
            return new CardBackground[size];
        }
    };
}
