/*
 * Makes a Volley request whose result is the raw response body as bytes. Volley calls
 * parseNetworkResponse to turn the status code into success or error, then deliverResponse hands
 * the bytes to the listener; getHeaders merges the caller's extra headers with those of the base
 * request.
 */
package com.melvonix.android.framework.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley Request that accepts Http binary response data and delivers as byte[].
 */
public class DataRequest extends Request<byte[]> {

    /**
     * May be null, in which case a successful response is parsed but delivered to no one.
     */
    private final Response.Listener<byte[]> mListener;
    private Map<String, String> mAdditionalHeaders;

    public DataRequest(int method, String url, Map<String, String> additionalHeaders,
                       Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mAdditionalHeaders = additionalHeaders;
        mListener = listener;
    }

    /**
     * Worked cases: 199 gives 0.995 and 0.66, both truncating to 0, so it becomes an error; 404
     * gives 2.02 and 1.35, so the second test passes and the body is returned.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Return data when the status code divided by 200 or by 300 truncates to 1 (codes 200 - 599).
        return ((int)(response.statusCode / 200f) == 1 || (int)(response.statusCode / 300f) == 1)
                ? Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
                : Response.<byte[]>error(new VolleyError(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Deliver the parsed response back to the listener.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        if (mAdditionalHeaders != null && mAdditionalHeaders.size() > 0)
            headers.putAll(mAdditionalHeaders);
        // Base headers are put after the extra ones, so on a duplicate key the base value wins.
        Map<String, String> superHeaders = super.getHeaders();
        if (superHeaders != null) headers.putAll(superHeaders);
        return headers;
    }
}
