/*
 * A Volley JSON request whose body is a multipart/form-data payload. The superclass is given a
 * null body, and getBody encodes the MultipartFormData instead. The content type header and the
 * encoded parts use the same boundary, which lets the server split the body into parts.
 */
package com.melvonix.android.framework.volley;

import com.android.volley.Response;

import java.util.Map;
import java.util.UUID;

public class MultipartFormJsonRequest extends JsonRequest {

    /**
     * One random UUID for the whole process, so every multipart request uses the same boundary.
     */
    private static final UUID sUUID = UUID.randomUUID();

    private MultipartFormData mMultipartData = new MultipartFormData();

    public MultipartFormJsonRequest(int method,
                                    String url,
                                    Map<String, String> headers,
                                    MultipartFormData multipartData,
                                    Response.Listener listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, headers, null, listener, errorListener);
        mMultipartData = multipartData;
    }

    private String getPartBoundary() {
        // The first 16 characters of the UUID text: 8 hex digits, a hyphen, 4 hex digits, a
        // hyphen, then 2 hex digits.
        return sUUID.toString().substring(0, 16);
    }

    @Override
    public String getBodyContentType() {
        return String.format("multipart/form-data; boundary=\"%s\"", getPartBoundary());
    }

    @Override
    public byte[] getBody() {
        // The boundary is derived again on each call, but it always matches the one in
        // getBodyContentType.
        return mMultipartData.getEncodedParts(getPartBoundary());
    }

}
