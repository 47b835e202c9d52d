/*
 * Holds a session id and an optional token and converts them to and from Base64-encoded JSON with
 * the keys "unique_identifier" and "token"; a session counts as authenticated only when its token
 * is non-empty.
 */
package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session class to store authenticate session
 *
 */
public final class AuthSession {
    private String mUniqueIdentifier;
    private String mToken;

    public AuthSession(@NonNull byte[] bytes) {
        try {
            // A missing key makes getString throw JSONException, which is caught below; a field
            // assigned before the failing read keeps its value.
            JSONObject jsonObject = new JSONObject(new String(Base64.decode(bytes, Base64.DEFAULT)));
            mUniqueIdentifier = jsonObject.getString("unique_identifier");
            mToken = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Init a session with required unique identifier and an optional token
     *
     * @param uniqueIdentifier
     * @param token
     */
    public AuthSession(@NonNull String uniqueIdentifier, @Nullable String token) {
        mUniqueIdentifier = uniqueIdentifier;
        mToken = token;
    }


    public String getToken() {
        return mToken;
    }

    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public boolean isAuthenticated() {
        return (mToken != null && !mToken.isEmpty());
    }

    public byte[] getBytes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unique_identifier", mUniqueIdentifier);
            // org.json drops a key put with a null value, so a null token is left out; decoding
            // those bytes sets the id, then the caught JSONException leaves the token null.
            jsonObject.put("token", mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT);
    }

}
