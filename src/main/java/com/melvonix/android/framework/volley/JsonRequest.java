package com.melvonix.android.framework.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL. This request also
 * allows JSON body to be passed in the request
 */
public class JsonRequest extends com.android.volley.toolbox.JsonRequest {
    private Map<String, String> mAdditionalHeaders;

    /**
     * Creates a new request with the given method.
     * @param method           The request method GET, POST, etc.
     * @param url              The URL to fetch the {@link JSONObject} at
     * @param additionalHeaders Additional headers applied to this request
     * @param jsonRequestBody  A JSON string to post with the request. Null is allowed and indicates no parameters will be posted along with request.
     * @param listener         Listener to receive the {@link JSONObject} response
     * @param errorListener    Error listener, or null to ignore errors.
     */
    public JsonRequest(int method, String url, Map<String, String> additionalHeaders,
                       String jsonRequestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        // The body string, possibly null, is passed to Volley's JsonRequest for encoding.
        super(method, url, jsonRequestBody, listener, errorListener);
        mAdditionalHeaders = additionalHeaders;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse;
        try {
            // Volley's parseCharset reads the Content-Type charset and falls back to ISO-8859-1
            // when none is given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            if (jsonString.length() > 0) {
                // Only a '[' in the very first position selects an array. Leading whitespace sends
                // the text to JSONObject, which fails with ParseError.
                if (jsonString.charAt(0) == '[') {
                    parsedResponse = Response.success(new JSONArray(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    parsedResponse = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // An empty body is a success with a null result, so listeners must accept null.
                parsedResponse = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }
        return parsedResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Same merge order as DataRequest: super's headers override the caller's extra headers.
        HashMap<String, String> headers = new HashMap<>();
        if (mAdditionalHeaders != null && mAdditionalHeaders.size() > 0)
            headers.putAll(mAdditionalHeaders);
        Map<String, String> superHeaders = super.getHeaders();
        if (superHeaders != null) headers.putAll(superHeaders);
        return headers;
    }
}
