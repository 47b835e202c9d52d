/*
 * Collects named binary parts, each with a file name and MIME type, and encodes them as a
 * multipart/form-data body using a boundary given by the caller. Each part is stored as a small
 * map under the DATA, FILENAME and MIMETYPE keys. getEncodedParts then uses the private helpers to
 * write each part's Content-Disposition, Content-Type and Content-Length lines ahead of its bytes.
 */
package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultipartFormData {

    /**
     * Keys inside each part's map: DATA holds a byte array, the other two hold strings.
     */
    public static final String DATA = "data";
    public static final String FILENAME = "fileName";
    public static final String MIMETYPE = "mimeType";

    /**
     * Parts keyed by form field name. A second part with the same name replaces the first, and
     * parts are written in the map's iteration order, not in the order they were added.
     */
    private final Map<String, Map<String, Object>> mFormPartsMap = new HashMap<>();

    public MultipartFormData(){
        // NoOp.
    }

    public void appendPartWithData(@NonNull byte[] data,
                                   @NonNull String name,
                                   @NonNull String fileName,
                                   @NonNull String mimeType) {
        Map<String, Object> partData = new HashMap<>();
        partData.put(DATA, data);
        partData.put(FILENAME, fileName);
        partData.put(MIMETYPE, mimeType);
        mFormPartsMap.put(name, partData);
    }

    public int size() {
        return mFormPartsMap.size();
    }

    /**
     * Each part is written as "--boundary", its header lines, an empty line, the raw bytes and a
     * line break, all ending in CRLF. The body closes with "--boundary--", so with no parts only
     * that closing line is returned. Text is turned into bytes with String.getBytes(), which uses
     * the platform default charset.
     */
    public byte[] getEncodedParts(String boundary) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            final Set<String> partsNames = mFormPartsMap.keySet();
            for (String aName : partsNames) {
                byteArrayOutputStream.write(String.format("--%s\r\n", boundary).getBytes());
                {
                    String contentDispositionPart = getPartHeaderString(aName);
                    if (contentDispositionPart != null) {
                        byteArrayOutputStream.write(String.format("%s\r\n", contentDispositionPart).getBytes());
                    }
                }
                {
                    String contentTypePart = getPartContentTypeString(aName);
                    if (contentTypePart != null) {
                        byteArrayOutputStream.write(String.format("%s\r\n", contentTypePart).getBytes());
                    }
                }
                {
                    String contentLengthPart = getPartContentLengthString(aName);
                    if (contentLengthPart != null) {
                        byteArrayOutputStream.write(String.format("%s\r\n", contentLengthPart).getBytes());
                    }
                }
                // This blank line separates a part's headers from its content, as the multipart
                // format requires.
                byteArrayOutputStream.write("\r\n".getBytes());

                byte[] contentsArray = (byte[]) mFormPartsMap.get(aName).get(DATA);
                byteArrayOutputStream.write(contentsArray);
                byteArrayOutputStream.write("\r\n".getBytes());
            }
            // The closing delimiter is written once, after all parts.
            byteArrayOutputStream.write(String.format("--%s--\r\n", boundary).getBytes());
        } catch (IOException e) {
            // Note: Do nothing.
            // NoOp.
        }

        // The catch exists only because OutputStream.write(byte[]) declares IOException. Whatever
        // had been written by then is returned.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Produces, for example, Content-Disposition: form-data; name="avatar"; filename="a.png". The
     * semicolon after the name stays even when there is no filename. Returns null only for a name
     * that has no part.
     */
    private String getPartHeaderString(String name) {
        String contentDisposition = null;
        Map<String, Object> partData = mFormPartsMap.get(name);
        if (partData != null) {
            StringBuilder dispositionStringBuilder = new StringBuilder();
            dispositionStringBuilder.append("Content-Disposition:");
            dispositionStringBuilder.append(" form-data;");
            dispositionStringBuilder.append(String.format(" name=\"%s\";", name));
            if (partData.containsKey(FILENAME)) {
                dispositionStringBuilder.append(String.format(" filename=\"%s\"", partData.get(FILENAME)));
            }
            contentDisposition = dispositionStringBuilder.toString();
        }
        return contentDisposition;
    }

    /**
     * Produces, for example, Content-Type: image/png; charset=utf-8. The charset is appended
     * whatever the MIME type.
     */
    private String getPartContentTypeString(String name) {
        String contentType = null;
        Map<String, Object> partData = mFormPartsMap.get(name);
        if (partData != null && partData.containsKey(MIMETYPE)) {
            contentType = String.format("Content-Type: %s; charset=utf-8", partData.get(MIMETYPE));
        }
        return contentType;
    }

    /**
     * The length is the byte count of DATA, so 1024 bytes give Content-Length: 1024.
     * appendPartWithData always stores DATA, so the cast finds an array.
     */
    private String getPartContentLengthString(String name) {
        String contentLength = null;
        Map<String, Object> partData = mFormPartsMap.get(name);
        if (partData != null) {
            byte[] data = (byte[]) partData.get(DATA);
            contentLength = String.format("Content-Length: %d", data.length);
        }
        return contentLength;
    }

}
