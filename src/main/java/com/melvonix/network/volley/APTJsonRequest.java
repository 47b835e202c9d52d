package com.melvonix.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of {@link com.android.volley.toolbox.JsonRequest} that convert json response into a {@link org.json.JSONObject}
 * or a {@link org.json.JSONArray} instead when making a request to a RESTful API.
 */
public class APTJsonRequest extends JsonRequest {

    /**
     * Stored by reference, not copied. getHeaders reads it when Volley asks for headers, so later
     * changes to the caller's map still reach this request.
     */
    private Map<String, String> mAdditionalHeaders;

    /**
     * Constructor with HTTP Method, URL, Request Headers, Request Body, Response Listener and Error Listener.
     *
     * @param method        The HTTP Method type of the request of type {@link com.android.volley.Request.Method}.
     * @param url           The URL of the request.
     * @param headers       Additional request headers the API requires.
     * @param requestBody   The request parameter data in Json format
     * @param listener      Response listener that is called when the response from the request is fetch successfully.
     * @param errorListener Error listener that is called when an error occurred. (e.g. timeout error, network error, etc)
     */
    public APTJsonRequest(int method, String url, Map<String, String> headers, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mAdditionalHeaders = headers;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse;

        try {
            // Parse the raw network response data into raw response string.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));

            // Create the JSONObject or JSONArray response based on the raw response string.
            if (jsonString.length() > 0 && jsonString.charAt(0) == '[') {
                // Only a '[' as the very first character selects JSONArray. Any other body,
                // including one that starts with whitespace, goes to JSONObject.
                parsedResponse = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // An empty body also lands here. JSONObject throws for it, so the request fails
                // with a ParseError.
                parsedResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Thrown when the charset named in Content-Type is not supported.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }
        return parsedResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map per call, so the additional headers map passed in is never modified here.
        Map<String, String> headers = new HashMap<>();

        // Put the initial additional headers
        if (mAdditionalHeaders != null && mAdditionalHeaders.size() > 0) {
            headers.putAll(mAdditionalHeaders);
        }

        // Put the 'Accept-Language' header
        headers.put("Accept-Language", Locale.getDefault().getLanguage());

        // Put the headers of the superclass on top
        Map<String, String> defaultHeaders = super.getHeaders();
        // Superclass headers go in last, so on a key clash they win over both Accept-Language and
        // the additional headers.
        if (defaultHeaders != null) {
            headers.putAll(defaultHeaders);
        }

        return headers;
    }
}
