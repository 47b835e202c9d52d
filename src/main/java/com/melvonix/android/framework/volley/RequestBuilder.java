/*
 * A fluent builder that collects an HTTP method, path, query parameters, headers, body values,
 * optional multipart form data, a body encoding and an expected response type. build turns them
 * into one Volley request: a JsonRequest, MultipartFormJsonRequest, DataRequest or StringRequest,
 * chosen by the expected type, with the URL-encoded query appended to the path. Body values are
 * serialized either as a JSON object or as form fields, with nested maps and lists turned into
 * JSON. Each request gets a retry policy and a wrapper that forwards results and Volley errors to
 * one OnResponseListener. The method and response type must be set before build.
 */
package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public enum Method {
        GET, POST, PUT, DELETE, PATCH;

        /**
         * Maps to Volley's method constants, with PATCH sent as PUT. None of the five constants
         * reaches the default branch.
         */
        private int volley() {
            switch (this) {
                case GET:    return com.android.volley.Request.Method.GET;
                case POST:   return com.android.volley.Request.Method.POST;
                case PUT:
                case PATCH:  return com.android.volley.Request.Method.PUT;
                case DELETE: return com.android.volley.Request.Method.DELETE;
                default:
                    return -1;
            }
        }
    }

    /**
     * Any value other than URL_ENCODED, including no encoding at all, makes the body JSON.
     */
    public enum ParameterEncoding {
        JSON, URL_ENCODED
    }

    /**
     * Chooses the request class in build. STRING is handled by the default branch.
     */
    public enum ResponseType {
        JSON, STRING, DATA
    }

    public interface OnResponseListener<T> {
        void onSuccess(T result);
        void onError(RequestError requestError);
    }

    /**
     * Sent with each request. newStringRequest returns this same map object from getHeaders.
     */
    private final Map<String, String> mAdditionalHeaders = new HashMap<>();
    private final Map<String, String> mUrlParameters = new HashMap<>();
    /**
     * Body values by key, serialized only when build runs.
     */
    private final Map<String, Object> mBodyParameters = new HashMap<>();
    private Method mMethod;
    private String mPath;
    private ParameterEncoding mParameterEncoding;
    private MultipartFormData mMultipartFormData;
    private ResponseType mExpectedResponseType;
    private OnResponseListener mResponseListener;
    private RequestQueue mRequestQueue;

    public RequestBuilder() {
        //NoOp.
    }

    /**
     * Sets only the method; the path and response type still have to be set before build.
     */
    public RequestBuilder(@NonNull Method method) {
        mMethod = method;
    }

    public RequestBuilder setRequestQueue(@NonNull RequestQueue requestQueue){
        mRequestQueue = requestQueue;
        return this;
    }

    public RequestBuilder setMethod(@NonNull Method method) {
        mMethod = method;
        return this;
    }

    public RequestBuilder setPath(@NonNull String path) {
        mPath = path;
        return this;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public RequestBuilder putHeader(@NonNull String name, @NonNull String value) {
        mAdditionalHeaders.put(name, value);
        return this;
    }

    /**
     * A null value is kept here but skipped when the query is built. A repeated key replaces its
     * value.
     */
    public RequestBuilder putUrlParameter(String key, String value) {
        mUrlParameters.put(key, value);
        return this;
    }

    public RequestBuilder setParameterEncoding(@NonNull ParameterEncoding parameterEncoding) {
        mParameterEncoding = parameterEncoding;
        return this;
    }

    /**
     * Merges into the existing body values rather than replacing them; equal keys are overwritten.
     */
    public RequestBuilder setBody(@NonNull Map<String, Object> body) {
        mBodyParameters.putAll(body);
        return this;
    }

    /**
     * Copies only top-level members. Nested JSON objects and arrays are stored as they are, and
     * their own JSON text is written out later.
     */
    public RequestBuilder setBody(@NonNull JSONObject jsonParams) {
        Iterator<String> keysIterator = jsonParams.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            Object value = jsonParams.opt(key);
            mBodyParameters.put(key, value);
        }
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, @NonNull String value) {
        mBodyParameters.put(key, value);
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, @NonNull Date value, @NonNull String format) {
        // Stored as the CharSequence produced by the given pattern, so the date travels as text.
        mBodyParameters.put(key, DateFormat.format(format, value));
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, int value) {
        // Stored as a decimal string, so 42 is sent as "42" in a JSON body rather than as a
        // number.
        putBody(key, Integer.toString(value));
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, double value) {
        // Four decimals by default, so 3.14159 becomes "3.1416", with a decimal point whatever the
        // device's locale.
        putBody(key, value, "%.4f");
        return this;
    }

    /**
     * Lists and maps are kept as given and converted to JSON only when the body is prepared.
     */
    public RequestBuilder putBody(@NonNull String key, @NonNull List<Object> value) {
        mBodyParameters.put(key, value);
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, @NonNull Map<String, Object> value) {
        mBodyParameters.put(key, value);
        return this;
    }

    public RequestBuilder putBody(@NonNull String key, double value, @NonNull String format) {
        // The formatted value is stored as a string, so a JSON body carries it in quotes. format
        // must take exactly one double, such as "%.2f".
        putBody(key, String.format(Locale.US, format, value));
        return this;
    }

    /**
     * Used only when the expected response type is JSON, and then the encoded parts become the
     * body.
     */
    public RequestBuilder setMultipartFormData(@NonNull MultipartFormData multipartFormData) {
        mMultipartFormData = multipartFormData;
        return this;
    }

    /**
     * Must be called before build: switching on a null type throws NullPointerException.
     */
    public RequestBuilder expect(@NonNull ResponseType responseType) {
        mExpectedResponseType = responseType;
        return this;
    }

    /**
     * The listener is raw, so its result type must match what the chosen request delivers: String
     * for STRING, byte[] for DATA. In the JSON and string paths a mismatch is reported as an
     * UNEXPECTED_RESPONSE error.
     */
    public RequestBuilder setResponseListener(OnResponseListener responseListener) {
        mResponseListener = responseListener;
        return this;
    }

    /**
     * Example: path "users" with query {"page":"2"} gives "users?page=2&". Each request gets a
     * 60000 ms timeout and a backoff multiplier of 1. GET requests get one retry and other methods
     * none, so Volley's retry logic sends a non-GET once at most. mMethod must be set, since every
     * branch reads its volley() value.
     */
    @NonNull
    public Request build() {
        Request request;
        String newPath = String.format("%s%s", mPath, prepareUrlParameters(mUrlParameters));
        switch (mExpectedResponseType) {
            case JSON:
                // With multipart form data, the body is the encoded parts and the parameter
                // encoding is not used.
                if (mMultipartFormData != null) {
                    request = newMultipartFormJsonRequest(mMethod.volley(), newPath, mAdditionalHeaders,
                            mMultipartFormData, mBodyParameters, mResponseListener);
                } else {
                    request = newJsonRequest(mMethod.volley(), newPath, mAdditionalHeaders,
                            mParameterEncoding, mBodyParameters, mResponseListener);
                }
                break;
            case DATA:
                // Data requests carry only headers; body values and the encoding are not passed.
                request = newDataRequest(mMethod.volley(), newPath, mAdditionalHeaders, mResponseListener);
                break;
            // STRING and any other type build a StringRequest, which carries the same headers and
            // body as a JSON request.
            default:
                request = newStringRequest(mMethod.volley(), newPath, mAdditionalHeaders,
                        mParameterEncoding, mBodyParameters, mResponseListener);
                break;
        }

        // Note: Set custom retry policy to avoid automatic multiple HTTP requests.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, (mMethod == Method.GET)? 1 : 0, 1f));

        return request;
    }

    @NonNull
    public void dispatchIn(RequestQueue requestQueue) {
        // Builds a fresh request on each call, so dispatching twice sends two requests.
        requestQueue.add(build());
    }

    @NonNull
    public void dispatchIn(RequestQueue requestQueue, String tag) {
        // The tag lets callers cancel this request through the queue's cancelAll(tag).
        Request request = build();
        request.setTag(tag);
        requestQueue.add(request);
    }

    @NonNull
    private static String prepareUrlParameters(@Nullable Map<String, String> urlParameters) {
        // Example: {"q":"a b","lang":"en"} gives "?q=a%20b&lang=en&", in map order. The trailing &
        // stays because trim removes only whitespace. Keys are not encoded and null values are
        // skipped. A null or empty map gives "", and a map whose values are all null gives just
        // "?".
        String query = "";
        if (urlParameters != null && urlParameters.size() != 0) {
            final StringBuilder urlParametersBuilder = new StringBuilder();
            urlParametersBuilder.append("?");
            for (String key : urlParameters.keySet()) {
                String value = urlParameters.get(key);
                if(value != null) {
                    try {
                        // URLEncoder writes spaces as "+". Swapping that for %20 only touches
                        // spaces, because a literal plus is already encoded as %2B.
                        urlParametersBuilder.append(
                                String.format("%s=%s&", key,
                                        URLEncoder.encode(value, "UTF-8").replace("+", "%20"))
                        );
                    } catch (UnsupportedEncodingException e) {
                        // Note: Do nothing.
                        e.printStackTrace();
                    }
                }
            }
            query = urlParametersBuilder.toString().trim();
        }
        return query;
    }

    @NonNull
    private static String prepareUrlEncodedBody(@Nullable Map<String, Object> bodyParameters) {
        // Has the same shape as the query string but no leading "?": {"a":"1","b":"x y"} gives
        // "a=1&b=x%20y&". Null or empty input gives "", and a value whose conversion fails is left
        // out.
        String body = "";
        if (bodyParameters != null && bodyParameters.size() != 0) {
            final StringBuilder parametersBuilder = new StringBuilder();
            for (String key : bodyParameters.keySet()) {
                // Maps and lists are sent as their JSON text, other values as their string. Null
                // values are left out, as in the JSON body.
                Object value = bodyParameters.get(key);
                if (value == null) {
                    continue;
                }
                try {
                    if (value instanceof Map) {
                        value = jsonObjectFromMap((Map) value);
                    } else if (value instanceof List) {
                        value = jsonArrayFromList((List) value);
                    }
                    parametersBuilder.append(
                            String.format("%s=%s&", key,
                                    URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20"))
                    );
                } catch (UnsupportedEncodingException | JSONException e) {
                    // Note: Do nothing.
                    e.printStackTrace();
                }
            }
            body = parametersBuilder.toString().trim();
        }
        return body;
    }

    @NonNull
    private static String prepareJsonBody(@Nullable Map<String, Object> bodyParameters) {
        // Null or empty input gives an empty body, not "{}". A JSONException during conversion
        // also yields "".
        String body = "";
        if (bodyParameters != null && bodyParameters.size() != 0) {
            try {
                JSONObject parameters = jsonObjectFromMap(bodyParameters);
                body = parameters.toString();
            } catch (JSONException e) {
                // Note: Do nothing.
            }
        }
        return body;
    }

    /**
     * Recurses into nested maps and lists. A null value is dropped, because JSONObject.put with
     * null removes the key. The keys of nested maps are read as Strings.
     */
    private static JSONObject jsonObjectFromMap(@NonNull Map<String, Object> map) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final Set<String> keySet = map.keySet();
        for (String key : keySet) {
            final Object value = map.get(key);
            if (value instanceof Map) {
                jsonObject.put(key, jsonObjectFromMap((Map) value));
            } else if (value instanceof List) {
                jsonObject.put(key, jsonArrayFromList((List) value));
            } else {
                jsonObject.put(key, value);
            }
        }
        return jsonObject;
    }

    /**
     * Maps inside the list become JSON objects; every other element, nested lists included, is put
     * in unchanged.
     */
    private static JSONArray jsonArrayFromList(@NonNull List<Object> list) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (Object object : list) {
            if (object instanceof Map) {
                jsonArray.put(jsonObjectFromMap((Map) object));
            } else {
                jsonArray.put(object);
            }
        }
        return jsonArray;
    }

    private static <T> MultipartFormJsonRequest newMultipartFormJsonRequest(int method,
                                                                            @NonNull String url,
                                                                            @Nullable Map<String, String> headers,
                                                                            @NonNull MultipartFormData multipartFormData,
                                                                            @Nullable Map<String, Object> body,
                                                                            final @Nullable OnResponseListener<T> responseListener) {
        // A ClassCastException thrown while the response is delivered to the listener, such as
        // when its type argument does not match the parsed JSON, is reported as an
        // UNEXPECTED_RESPONSE error.
        return new MultipartFormJsonRequest(method, url, headers, multipartFormData,
                        new com.android.volley.Response.Listener<T>() {
                            @Override
                            public void onResponse(T response) {
                                if (responseListener != null) {
                                    try {
                                        responseListener.onSuccess(response);
                                    } catch (java.lang.ClassCastException castException) {
                                        responseListener.onError(
                                                new RequestError(RequestError.UnexpectedError.UNEXPECTED_RESPONSE,
                                                        castException.getLocalizedMessage())
                                        );
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError requestError) {
                                if (responseListener != null) {
                                    responseListener.onError(new RequestError(requestError));
                                }
                            }
                        });
    }

    private static <T> JsonRequest newJsonRequest(int method,
                                                  @NonNull String url,
                                                  @Nullable Map<String, String> headers,
                                                  final @NonNull ParameterEncoding parameterEncoding,
                                                  @Nullable Map<String, Object> body,
                                                  final @Nullable OnResponseListener<T> responseListener) {
        // The body is serialized now, at build time, so changing the builder's values afterwards
        // does not affect this request.
        String bodyString = prepareBody(parameterEncoding, body);
        return new JsonRequest(method, url, headers, bodyString,
                        new com.android.volley.Response.Listener<T>() {
                            @Override
                            public void onResponse(T response) {
                                if (responseListener != null) {
                                    try {
                                        // No cast is written here. A ClassCastException can still
                                        // arise in the listener's bridge method when its type
                                        // argument differs from what JsonRequest delivers, and it
                                        // is reported as UNEXPECTED_RESPONSE.
                                        responseListener.onSuccess(response);
                                    } catch (java.lang.ClassCastException castException) {
                                        responseListener.onError(
                                                new RequestError(RequestError.UnexpectedError.UNEXPECTED_RESPONSE,
                                                        castException.getLocalizedMessage())
                                        );
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError requestError) {
                                if (responseListener != null) {
                                    responseListener.onError(new RequestError(requestError));
                                }
                            }
                        }) {
                    @Override
                    public String getBodyContentType() {
                        // The content type follows the encoding, so it matches the body that
                        // prepareBody produced.
                        return bodyContentType(parameterEncoding);
                    }
                };
    }

    @NonNull
    private static String prepareBody(@Nullable ParameterEncoding parameterEncoding,
                                      @Nullable Map<String, Object> body) {
        // A null encoding gets a JSON body.
        return (parameterEncoding == ParameterEncoding.URL_ENCODED) ? prepareUrlEncodedBody(body): prepareJsonBody(body);
    }

    /**
     * A URL-encoded body is sent as a form, any other as JSON.
     */
    private static String bodyContentType(@Nullable ParameterEncoding parameterEncoding) {
        return (parameterEncoding == ParameterEncoding.URL_ENCODED)
                ? "application/x-www-form-urlencoded; charset=utf-8"
                : "application/json; charset=utf-8";
    }

    private static <T> StringRequest newStringRequest(int method,
                                                      String url,
                                                      final @Nullable Map<String, String> headers,
                                                      final @Nullable ParameterEncoding parameterEncoding,
                                                      @Nullable Map<String, Object> body,
                                                      final @Nullable OnResponseListener<T> responseListener) {
        // Serialized once here. getBody returns its UTF-8 bytes, matching the charset named in the
        // content type, and an empty body string gives zero bytes.
        final String bodyString = prepareBody(parameterEncoding, body);
        return new StringRequest(method, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (responseListener != null) {
                                    try {
                                        // The cast is unchecked, so a listener whose type argument
                                        // is not String fails only inside its own onSuccess. That
                                        // ClassCastException is caught and reported as
                                        // UNEXPECTED_RESPONSE.
                                        responseListener.onSuccess((T) response);
                                    } catch (java.lang.ClassCastException castException) {
                                        responseListener.onError(
                                                new RequestError(RequestError.UnexpectedError.UNEXPECTED_RESPONSE,
                                                        castException.getLocalizedMessage())
                                        );
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError requestError) {
                                if (responseListener != null) {
                                    responseListener.onError(new RequestError(requestError));
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Returns the builder's header map itself, so headers put on the builder
                        // after build are seen whenever getHeaders is called.
                        return headers;
                    }

                    @Override
                    public byte[] getBody() {
                        return bodyString.getBytes(Charset.forName("UTF-8"));
                    }

                    @Override
                    public String getBodyContentType() {
                        return bodyContentType(parameterEncoding);
                    }
                };
    }

    /**
     * Method to create and return an instance of {@link DataRequest} with a given
     * {@link OnResponseListener}.
     *
     * @param method The HTTP method.
     * @param url The request URL.
     * @param headers The additional HTTP headers.
     * @param responseListener The given {@link OnResponseListener} to notify of the result.
     * @return A ready to use {@link DataRequest}.
     */
    private static DataRequest newDataRequest(int method,
                                              @NonNull String url,
                                              @Nullable Map<String, String> headers,
                                              final @Nullable OnResponseListener<byte[]> responseListener) {

        // Delivers the raw response bytes, and errors are wrapped in RequestError as in the other
        // paths.
        return new DataRequest(method, url, headers,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if(responseListener != null) {
                            responseListener.onSuccess(response);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        if(responseListener != null) {
                            responseListener.onError(new RequestError(error));
                        }
                    }
                });
    }

}
