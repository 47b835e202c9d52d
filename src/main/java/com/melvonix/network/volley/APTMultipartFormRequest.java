package com.melvonix.network.volley;

import android.support.annotation.NonNull;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implementation of subclass of {@link APTJsonRequest} to handle multipart form
 * request (e.g. uploading file to server)
 *
 * <p>Note: assign value to {@link APTMultipartFormData} to pass it to the constructor
 * of this class for configuring the parts of the multipart form.
 */
public class APTMultipartFormRequest extends APTJsonRequest {

    private APTMultipartFormData mMultipartData = new APTMultipartFormData();

    /**
     * Static, so one UUID is drawn per process and every multipart request reuses the same
     * boundary.
     */
    private static final UUID sUUID = UUID.randomUUID();


    /**
     * Constructor for APTMultipartFormRequest
     * @param method        The HTTP Method type of the request of type {@link com.android.volley.Request.Method}.
     * @param url           The URL of the request.
     * @param headers       Additional request headers the API requires.
     * @param multipartData The multipart data in the form of {@link APTMultipartFormData}.
     * @param listener      Response listener that is called when the response from the request is fetch successfully.
     * @param errorListener Error listener that is called when an error occurred. (e.g. timeout error, network error, etc)
     */
    public APTMultipartFormRequest(int method, String url, Map<String, String> headers, APTMultipartFormData multipartData, Response.Listener listener, Response.ErrorListener errorListener) {
        // No string body is given, because getBody is overridden to build the multipart bytes.
        super(method, url, headers, null, listener, errorListener);
        // Replaces the default empty instance. Parts are encoded only when getBody runs, so parts
        // added after construction are still sent.
        mMultipartData = multipartData;

    }

    private String getPartBoundary() {
        // The first 16 characters of the 8-4-4-4-12 UUID text, i.e. the shape "xxxxxxxx-xxxx-xx",
        // hyphens included.
        return sUUID.toString().substring(0, 16);
    }

    @Override
    public String getBodyContentType() {
        // The boundary is quoted here but written unquoted in the body. Both must come from
        // getPartBoundary so they match.
        return String.format("multipart/form-data; boundary=\"%s\"", getPartBoundary());
    }

    @Override
    public byte[] getBody() {
        return mMultipartData.getEncodedParts(getPartBoundary());
    }

    /**
     * Class representing the data body of this multipart form request, holding the parts
     * of the form keyed by their name.
     *
     * <p>Note: Construct this data content object and pass to {@link APTMultipartFormRequest} object
     * constructor.
     */
    public static class APTMultipartFormData {
        /**
         * Key under which {@link APTMultipartFormData#appendPartWithData(byte[], String, String, String)}
         * stores the body data of the form part.
         */
        public static final String DATA = "data";

        /**
         * A HashMap, so parts are written in hash order, not in the order they were appended.
         */
        private final Map<String, Map<String, Object>> mFormPartsMap = new HashMap<>();

        /**
         * Key under which {@link APTMultipartFormData#appendPartWithData(byte[], String, String, String)}
         * stores the filename of the form part.
         */
        public static final String FILENAME = "fileName";

        /**
         * Key under which {@link APTMultipartFormData#appendPartWithData(byte[], String, String, String)}
         * stores the mime type of the content data of the form part.
         *
         * <p>eg. image/jpeg, application/json, etc, that corresponds to the content body
         * of the form part.
         */
        public static final String MIMETYPE = "mimeType";

        /**
         * Method for appending the data of the multipart form
         * @param data     The body data of the part.
         * @param name     The name of the part; a part with the same name is replaced.
         * @param fileName The filename of the part.
         * @param mimeType The mime type of the part data.
         */
        public void appendPartWithData(@NonNull byte[] data, @NonNull String name, @NonNull String fileName, @NonNull String mimeType) {
            Map<String, Object> parts = new HashMap<>();
            parts.put(DATA, data);
            parts.put(FILENAME, fileName);
            parts.put(MIMETYPE, mimeType);
            // Appending again under the same name replaces the whole earlier part.
            mFormPartsMap.put(name, parts);
        }

        /**
         * Returns the size of this multipart form data
         * @return multipart form part size
         */
        public int size() {
            return mFormPartsMap.size();
        }

        /**
         * Returns the data of the multipart form encoded into byte array.
         * @param boundary This is the boundary used to differentiate the data.
         * @return byte array representing the multipart form data.
         */
        public byte[] getEncodedParts(String boundary) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                for (String aName : mFormPartsMap.keySet()) {
                    // Every part opens with "--" plus the boundary and CRLF. getBytes uses the
                    // platform default charset for all header text.
                    bos.write(String.format("--%s\r\n", boundary).getBytes());

                    String header = getPartHeaderString(aName);
                    if (header != null) {
                        bos.write(String.format("%s\r\n", header).getBytes());
                    }

                    String contentType = getPartContentTypeString(aName);
                    if (contentType != null) {
                        bos.write(String.format("%s\r\n", contentType).getBytes());
                    }

                    String contentLength = getPartContentLengthString(aName);
                    if (contentLength != null) {
                        bos.write(String.format("%s\r\n", contentLength).getBytes());
                    }
                    // The empty line ends the part headers. The raw data follows, then a CRLF
                    // before the next delimiter.
                    bos.write("\r\n".getBytes());
                    bos.write((byte[]) mFormPartsMap.get(aName).get(DATA));
                    bos.write("\r\n".getBytes());
                }

                // The closing delimiter has a trailing "--". With no parts, the body is only this
                // line.
                bos.write(String.format("--%s--\r\n", boundary).getBytes());

            } catch (IOException e) { }

            // Writes to a ByteArrayOutputStream do not fail in practice. The empty catch only
            // satisfies the checked IOException declared by write(byte[]).
            return bos.toByteArray();
        }

        /**
         * Returns null only when no part has this name.
         */
        private String getPartHeaderString(String name) {
            String headerString = null;
            Map<String, Object> part = mFormPartsMap.get(name);

            if (part != null) {
                StringBuilder headers = new StringBuilder();
                headers.append("Content-Disposition: form-data;");
                headers.append(String.format(" name=\"%s\";", name));

                // appendPartWithData always stores FILENAME, so every part gets a filename
                // attribute.
                if (part.containsKey(FILENAME)) {
                    headers.append(String.format(" filename=\"%s\"", part.get(FILENAME)));
                }

                headerString = headers.toString();
            }

            return headerString;
        }

        private String getPartContentTypeString(String name) {
            String contentTypeString = null;
            Map<String, Object> part = mFormPartsMap.get(name);
            if (part != null && part.containsKey(MIMETYPE)) {
                // "; charset=utf-8" is added to every mime type, binary ones included.
                contentTypeString = String.format("Content-Type: %s; charset=utf-8", part.get(MIMETYPE));
            }
            return contentTypeString;
        }

        private String getPartContentLengthString(String name) {
            String contentLengthString = null;
            Map<String, Object> part = mFormPartsMap.get(name);
            if(part != null) {
                byte[] data = (byte[]) part.get(DATA);
                // The byte count of the raw data, e.g. a 2048-byte file gives "Content-Length:
                // 2048".
                contentLengthString = String.format("Content-Length: %d", data.length);
            }
            return contentLengthString;
        }
    }
}
