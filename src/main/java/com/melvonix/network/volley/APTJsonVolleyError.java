package com.melvonix.network.volley;

import android.util.Log;

import com.android.volley.VolleyError;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing the error occurred when a volley request is completed.
 *
 * <p>Wraps a {@link com.android.volley.VolleyError} and exposes the HTTP status code and the
 * response error body parsed as JSON.
 */
public class APTJsonVolleyError extends VolleyError {
    private VolleyError mRootError;
    private int mStatusCode;
    private Object mResponseObject;

    /**
     * Instantiates a new Apt json volley error.
     *
     * @param error the error
     */
    public APTJsonVolleyError(VolleyError error) {
        // Takes the message of the wrapped error. A null error throws here.
        super(error.getLocalizedMessage());
        mRootError = error;

        // Without a network response (e.g. a timeout), the status code stays 0 and the response
        // object stays null.
        if (error.networkResponse != null) {
            mStatusCode = error.networkResponse.statusCode;
            byte[] data = error.networkResponse.data;
            if (data != null) {
                // Always decoded as UTF-8, whatever charset the error response declares.
                String jsonString = new String(data, Charset.forName("UTF-8"));

                if (jsonString.length() > 0){
                    try{
                        if (jsonString.charAt(0) == '[') {
                            mResponseObject = new JSONArray(jsonString);
                        } else {
                            mResponseObject = new JSONObject(jsonString);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged, and getResponseObject
                        // returns null.
                        Log.e("APTJsonVolleyError","Failed to determine JSON response object due to exception = " + e);
                    }
                }
            }
        }
    }

    /**
     * Gets the {@link VolleyError} that was used to construct this {@link APTJsonVolleyError} object.
     * @return Root VolleyError object
     */
    public VolleyError getRootError() {
        return mRootError;
    }

    /**
     * Instantiates a new Apt json volley error.
     *
     * @param message the message
     */
    public APTJsonVolleyError(String message) {
        // This constructor leaves the root error null and the status code 0.
        super(message);
    }

    /**
     * Gets the status code of the failed request.
     *
     * @return the status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Gets response object.
     *
     * @return the response object ({@link JSONArray} or {@link JSONObject} based on the response)
     */
    public Object getResponseObject() {
        return mResponseObject;
    }
}
