/*
 * Holds a quote's title, body and source, filled either by setters after the empty constructor or
 * from a JSON object.
 */
package com.melvonix.salam.model;

import android.support.annotation.NonNull;

import com.melvonix.salam.util.StringUtils;

import org.json.JSONObject;

public class Quote {

    private String mTitle;
    private String mBody;
    private String mSource;

    public Quote() {}

    /**
     * The title is read from title.rendered and passed through StringUtils.plainText only when a
     * title object exists; otherwise it stays null. Quote and source become empty strings when
     * absent.
     */
    public Quote(@NonNull JSONObject jsonObject) {
        if (jsonObject.optJSONObject("title") != null) {
            String title = StringUtils.plainText(jsonObject.optJSONObject("title").optString("rendered"));
            setTitle(title);
        }

        String quote = jsonObject.optString("quote");
        setBody(quote);

        String source = jsonObject.optString("source");
        setSource(source);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }
}
