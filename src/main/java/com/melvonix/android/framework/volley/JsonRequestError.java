/*
 * Turns a failed Volley request into an error that carries the HTTP status code and the response
 * body parsed as JSON. Both constructors set the root error before calling parseErrorResponse,
 * which reads from it, so that order must be kept.
 */
package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.VolleyError;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestError extends RequestError {
    private Object mResponseObject;

    public JsonRequestError(@NonNull VolleyError error) {
        super(error.getLocalizedMessage());
        setRootError(error);
        parseErrorResponse();
    }

    public JsonRequestError(@NonNull RequestError error) {
        super(error.getLocalizedMessage());
        setRootError(error.getRootError());
        parseErrorResponse();

    }

    /**
     * Uses the root error's response when a root error is set, and this instance's own otherwise;
     * with no response nothing is set. The body is decoded as UTF-8 whatever its headers say, a
     * leading '[' picks JSONArray, and an empty or malformed body leaves the response object null
     * while the status code is still kept.
     */
    private void parseErrorResponse() {
        VolleyError error = this;
        if (getRootError() != null) {
            error = getRootError();
        }

        if (error.networkResponse != null) {
            setStatusCode(error.networkResponse.statusCode);

            if (error.networkResponse.data != null) {
                String jsonString = new String(error.networkResponse.data,
                        Charset.forName("UTF-8"));
                if (jsonString.length() > 0) {
                    try {
                        if (jsonString.charAt(0) == '[') {
                            mResponseObject = new JSONArray(jsonString);
                        } else {
                            mResponseObject = new JSONObject(jsonString);
                        }
                    } catch (JSONException jsonException) {
                        Log.e("JsonRequestError",
                                "Failed to determine JSON response object due to exception = "
                                        + jsonException);
                    }
                }
            }
        }
    }

    /**
     * Returns a JSONArray, a JSONObject, or null when no JSON body was parsed.
     */
    @Nullable
    public Object getResponseObject() {
        return mResponseObject;
    }
}
