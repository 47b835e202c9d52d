/*
 * Holds a tip's title, cover image URL and a list of image URLs, built from JSON or from a Parcel.
 * The JSON constructor takes the title from title.rendered, each large URL from s3.image_urls and
 * the cover from s3.cover_image.large. writeToParcel and the Parcel constructor carry the same
 * three fields through one Bundle keyed by field name.
 */
package com.melvonix.salam.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melvonix.salam.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tip implements Parcelable {

    private String mTitle;
    private String mBackgroundImageUrl;
    private List<String> mImageUrls;

    public Tip(String title, String backgroundImageUrl, List<String> imageUrls) {
        mTitle = title;
        mBackgroundImageUrl = backgroundImageUrl;
        mImageUrls = imageUrls;
    }

    public Tip(@NonNull JSONObject jsonObject) {
        if (jsonObject.optJSONObject("title") != null) {
            String title = StringUtils.plainText(jsonObject.optJSONObject("title").optString("rendered"));
            setTitle(title);
        }

        JSONObject s3JsonObject = jsonObject.optJSONObject("s3");

        // The list is created before the s3 check, so a tip without s3 data still has an empty,
        // non-null image list.
        mImageUrls = new ArrayList<>();

        if (s3JsonObject != null) {
            JSONArray imageJSONArray = s3JsonObject.optJSONArray("image_urls");
            // A missing image_urls array counts as length zero, so the loop is skipped; entries
            // that are not objects are passed over.
            for (int i = 0; i < ((imageJSONArray != null) ? imageJSONArray.length() : 0) ; i++) {
                JSONObject imageJsonObject = imageJSONArray.optJSONObject(i);
                if (imageJsonObject != null) {
                    String imageURL = imageJsonObject.optString("large");
                    if (imageURL != null) {
                        mImageUrls.add(imageURL);
                    }
                }
            }

            JSONObject coverJsonObject = s3JsonObject.optJSONObject("cover_image");
            if (coverJsonObject != null) {
                String cover_url = coverJsonObject.optString("large");
                setBackgroundImageUrl(cover_url);
            }
        }
    }

    /**
     * Keys must match those used in writeToParcel exactly, because a key that is not found leaves
     * that field null.
     */
    protected Tip(Parcel in) {
        Bundle bundle = in.readBundle();
        mTitle = bundle.getString("mTitle");
        mBackgroundImageUrl = bundle.getString("mBackgroundImageUrl");
        mImageUrls = bundle.getStringArrayList("mImageUrls");
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        mBackgroundImageUrl = backgroundImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<String> getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        mImageUrls = imageUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", mTitle);
        bundle.putString("mBackgroundImageUrl", mBackgroundImageUrl);
        // A Bundle stores only an ArrayList of strings here, so mImageUrls must be an ArrayList at
        // this point. The JSON constructor creates one; a list supplied through the other
        // constructor or setImageUrls must be one too.
        bundle.putStringArrayList("mImageUrls", (ArrayList<String>)mImageUrls);

        dest.writeBundle(bundle);
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel in) {
            return new Tip(in);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };

}
