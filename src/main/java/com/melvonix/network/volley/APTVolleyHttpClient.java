package com.melvonix.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http client for making request to the RESTful API using Volley.
 *
 * <p>This class provides helper methods to ease the process in configuring the volley
 * - handling request callback, easy request header/body formulation, retry policies, and more.
 */
public class APTVolleyHttpClient {
    /**
     * Interface definition for a callback to be notified after an {@link APTVolleyHttpClient}
     * request is completed.
     */
    public interface OnHttpResponseListener {
        /**
         * Invoked by {@link APTVolleyHttpClient} when the request has succeed with the response of the
         * returned request.
         * @param response  The json response from the request.
         */
        void onSuccess(Object response);

        /**
         * Invoked by {@link APTVolleyHttpClient} when the request has failed with the error data of the failed
         * request.
         * @param error Contains response status code and error body data.
         */
        void onError(APTJsonVolleyError error);
    }

    /**
     * Interface for an object that produces instance of {@link APTMultipartFormRequest.APTMultipartFormData}
     * to fill the formdata for multipart form request.
     * <p>Instance of this interface is passed to one of the {@link #POST(String, MultipartFormDataBuilder, OnHttpResponseListener)}
     * methods.
     */
    public interface MultipartFormDataBuilder {
        /**
         * This method is called when a multipart form request is started in order to fill in the form
         * data content.
         * @param builder {@link APTMultipartFormRequest.APTMultipartFormData} instance that needs to
         *                be filled in with the multipart form data content.
         */
        void fillFormData(APTMultipartFormRequest.APTMultipartFormData builder);
    }

    /**
     * Milliseconds. 900000 ms is 15 minutes for the first attempt.
     */
    protected static final int TIMEOUT = 900000;

    private String mBaseUrl;
    /**
     * The same map instance is handed to every request. Header changes therefore also reach
     * requests that are queued but not yet sent.
     */
    private final Map<String,String> mRequestHeaders = new HashMap<>();

    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private Handler mHandler;

    /**
     * Constructor, need to be called from subclass
     *
     * @param context the context
     */
    protected APTVolleyHttpClient(Context context) {
        // The application context is kept so the client does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Bound to the main looper. Only the multipart POST uses it, to queue its request.
        mHandler = new Handler(Looper.getMainLooper());

        // Create the request queue
        mRequestQueue = getRequestQueue();

        // Create the image loader
        mImageLoader = new ImageLoader(this.mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so at most 20 bitmaps are held, whatever
            // their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Sets base url that request paths are appended to.
     *
     * <p>Note: Call this method when setting up the client, so that the HTTP Client will
     * have a baseURL context when a request is made.
     *
     * NOTE: To create a sub-type of this class and define the base url in its subclass
     *
     * @param baseUrl the base url
     */
    protected void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Gets base url. Defaults to null if not set.
     *
     * @return the base url
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Gets retry policy. Override this method if you need to specify a custom retry policy.
     *
     * @return the retry policy
     */
    public RetryPolicy getRetryPolicy() {
        // One retry is allowed, starting from the 15-minute timeout.
        return new DefaultRetryPolicy(TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Gets request queue.
     * @return the request queue
     */
    public RequestQueue getRequestQueue() {
        // The constructor calls this before mRequestQueue is set, so that first call creates the
        // queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return this.mRequestQueue;
    }

    /**
     * Gets image loader of Volley for loading images from URL
     *
     * @return the image loader
     */
    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    /**
     * Puts request header.
     *
     * <p>Any header that is put using this method is sent with every request made
     * by this client until it is removed.
     *
     * @param key   The request header key.
     * @param value The request header value.
     */
    protected void putHeader(String key, String value) { mRequestHeaders.put(key, value); }

    /**
     * Removes request header.
     *
     * <p>Remove an existing request header from the requests made by this client.
     * @param key   The request header key to remove.
     */
    protected void removeHeader(String key) { mRequestHeaders.remove(key); }

    /**
     * Remove all current headers. Subclass can call this method to remove all currently
     * added headers in this class. This is useful in scenario where all the current
     * session information needs to be cleared upon logout.
     *
     * <p>e.g. like removing an "Authentication" header.
     *
     */
    protected void clearHeaders() {
        mRequestHeaders.clear();
    }

    /**
     * Gets all request headers
     *
     * @return the headers
     */
    protected Map<String,String> getHeaders() {
        // The live map, not a copy. Edits through it affect every later request.
        return mRequestHeaders;
    }

    /**
     * Constructs volley JSON request.
     *
     * @param requestMethod   The request method type of type {@link com.android.volley.Request.Method}
     * @param path            The path of the url after the baseUrl
     * @param parameters      A set of parameters designated as the request body.
     * @param responseListener The listener listening to when a response is returned
     * @return constructed volley JSON request
     */
    private APTJsonRequest newJsonRequest(int requestMethod, String path, Map<String, Object> parameters, final OnHttpResponseListener responseListener) {
        // Construct the URL.
        String url = String.format("%s/%s", getBaseUrl(), path);

        // Form the request body.
        String requestBody = prepareRequestBody(parameters);

        // Create the request
        APTJsonRequest jsonRequest = new APTJsonRequest(requestMethod, url, mRequestHeaders, requestBody, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (responseListener != null) {
                    responseListener.onSuccess(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Wrapped even when there is no listener. A null listener just drops the result.
                APTJsonVolleyError aptJsonVolleyError = new APTJsonVolleyError(error);
                if (responseListener != null) {
                    responseListener.onError(aptJsonVolleyError);
                }
            }
        });

        // Set timeout.
        jsonRequest.setRetryPolicy(getRetryPolicy());

        return jsonRequest;
    }

    /**
     * Builds the URL as base + "/" + path. A base of "b" and a path of "p" give "b/p", and an
     * unset base gives "null/p".
     */
    private APTMultipartFormRequest newMultipartFormRequest(int requestMethod, String path, final APTMultipartFormRequest.APTMultipartFormData multipartFormData, final OnHttpResponseListener responseListener) {
        // Construct the URL.
        String url = String.format("%s/%s", getBaseUrl(), path);

        // multipartFormData is null when POST was called without a builder.
        APTMultipartFormRequest multipartFormRequest = new APTMultipartFormRequest(requestMethod, url, mRequestHeaders, multipartFormData, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (responseListener != null) {
                    responseListener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                APTJsonVolleyError aptJsonVolleyError = new APTJsonVolleyError(error);
                if (responseListener != null) {
                    responseListener.onError(aptJsonVolleyError);
                }
            }
        });

        multipartFormRequest.setRetryPolicy(getRetryPolicy());

        return multipartFormRequest;
    }

    /**
     * Unlike the listener-based requests, no retry policy is set here. The future is both listener
     * and error listener and gets the raw VolleyError, not an APTJsonVolleyError.
     */
    private APTJsonRequest newSynchronousJsonRequest(int requestMethod, String path, Map<String, Object> parameters, RequestFuture future) {
        // Construct the URL.
        String url = String.format("%s/%s", getBaseUrl(), path);

        // Form the request body.
        String requestBody = prepareRequestBody(parameters);

        // Create the request
        return new APTJsonRequest(requestMethod, url, mRequestHeaders, requestBody, future, future);
    }

    /**
     * Perform a GET request
     *
     * @param path   The URL path to append to the base URL
     * @param parameters The parameters sent in the query string
     *
     */
    public void GET(String path, Map<String,Object> parameters, OnHttpResponseListener responseListener) {
        // Parameters go into the query string, as Volley sends no body with a GET.
        mRequestQueue.add(newJsonRequest(com.android.volley.Request.Method.GET, prepareQueryPath(path, parameters), null, responseListener));
    }

    /**
     * Performs a POST request to create an entity.
     *
     * @param path   The URL path to append to the base URL
     * @param parameters The parameters to be updated
     *
     */
    public void POST(String path, Map<String, Object> parameters, OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(com.android.volley.Request.Method.POST, path, parameters, responseListener));
    }

    /**
     * Performs a PUT request to update an entity.
     *
     * @param path   The URL path to append to the base URL
     * @param parameters The parameters to be updated
     *
     */
    public void PUT(String path, Map<String,Object> parameters, OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(com.android.volley.Request.Method.PUT, path, parameters, responseListener));
    }

    /**
     * Perform a DELETE request
     *
     * @param path   The URL path to append to the base URL
     * @param parameters The parameters sent in the query string, as Volley sends no body with a
     *                   DELETE
     *
     */
    public void DELETE(String path, Map<String,Object> parameters, OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(com.android.volley.Request.Method.DELETE, prepareQueryPath(path, parameters), null, responseListener));
    }

    /**
     * Performs a POST request to update host server with file data
     *
     * @param path   The URL path to append to the base URL
     * @param multipartFormDataBuilder Instance of the {@link MultipartFormDataBuilder} that builds
     *                                 up the data for the multipart form request to send the body
     *                                 data to the host server.
     *
     */
    @SuppressWarnings("unused")
    public void POST(String path, MultipartFormDataBuilder multipartFormDataBuilder, OnHttpResponseListener responseListener) {
        if (multipartFormDataBuilder != null) {
            // run() is called directly, so fillFormData runs synchronously on the caller's thread.
            new Runnable() {
                @Override
                public void run() {
                    APTMultipartFormRequest.APTMultipartFormData formDataParts = new APTMultipartFormRequest.APTMultipartFormData();
                    multipartFormDataBuilder.fillFormData(formDataParts);

                    // Queueing is deferred to the main looper, so this method returns before the
                    // request is in the queue.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRequestQueue.add(newMultipartFormRequest(com.android.volley.Request.Method.POST, path, formDataParts, responseListener));
                        }
                    });
                }
            }.run();
        }
        else {
            mRequestQueue.add(newMultipartFormRequest(com.android.volley.Request.Method.POST, path, null, responseListener));
        }
    }

    /**
     * Queues a GET request whose result is delivered to the given future.
     *
     * @param path       The URL path to append to the base URL
     * @param parameters The parameters sent in the query string
     * @param future     The future receiving the response or error
     * @return the queued request
     */
    public APTJsonRequest GETSynchronousRequest(String path, Map<String,Object> parameters, RequestFuture future) {
        // The returned request can be cancelled. Waiting on the future from the main thread never
        // returns, because Volley delivers results there by default.
        APTJsonRequest  request = newSynchronousJsonRequest(com.android.volley.Request.Method.GET, prepareQueryPath(path, parameters), null, future);
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Queues a POST request whose result is delivered to the given future.
     *
     * @param path       The URL path to append to the base URL
     * @param parameters The parameters sent as the JSON request body
     * @param future     The future receiving the response or error
     * @return the queued request
     */
    public APTJsonRequest POSTSynchronousRequest(String path, Map<String,Object> parameters, RequestFuture future) {
        APTJsonRequest request = newSynchronousJsonRequest(com.android.volley.Request.Method.POST, path, parameters, future);
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Queues a PUT request whose result is delivered to the given future.
     *
     * @param path       The URL path to append to the base URL
     * @param parameters The parameters sent as the JSON request body
     * @param future     The future receiving the response or error
     * @return the queued request
     */
    public APTJsonRequest PUTSynchronousRequest(String path, Map<String,Object> parameters, RequestFuture future) {
        APTJsonRequest request = newSynchronousJsonRequest(com.android.volley.Request.Method.PUT, path, parameters, future);
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Queues a DELETE request whose result is delivered to the given future.
     *
     * @param path       The URL path to append to the base URL
     * @param parameters The parameters sent in the query string
     * @param future     The future receiving the response or error
     * @return the queued request
     */
    public APTJsonRequest DELETESynchronousRequest(String path, Map<String,Object> parameters, RequestFuture future) {
        APTJsonRequest request = newSynchronousJsonRequest(com.android.volley.Request.Method.DELETE, prepareQueryPath(path, parameters), null, future);
        mRequestQueue.add(request);
        return request;
    }

    // MARK: - JSON Request Formatting

    /**
     * Appends the parameters to the path as a query string, each value as its string. Null values
     * are left out, as in the JSON body.
     */
    protected static String prepareQueryPath(String path, Map<String, Object> parameters) {
        StringBuilder query = new StringBuilder(path);
        if (parameters != null) {
            for (String aKey : parameters.keySet()) {
                Object value = parameters.get(aKey);
                if (value != null) {
                    query.append(query.indexOf("?") < 0 ? "?" : "&").append(Uri.encode(aKey))
                            .append("=").append(Uri.encode(String.valueOf(value)));
                }
            }
        }
        return query.toString();
    }

    protected static String prepareRequestBody(Map<String, Object> parameters) {
        JSONObject parametersObject;
        // Null or empty parameters give a null body.
        String requestBody = null;
        if (parameters != null && parameters.size() > 0) {
            parametersObject = new JSONObject();
            try {
                for (String aKey : parameters.keySet()) {
                    Object value = parameters.get(aKey);
                    // Lists and Object[] become JSONArray. Primitive arrays such as int[] are not
                    // Object[] and are put unchanged.
                    if (value instanceof List) {
                        JSONArray jsonArray = new JSONArray();
                        for (Object anItem : ((List) value)) {
                            jsonArray.put(anItem);
                        }
                        value = jsonArray;
                    } else if (value instanceof Object[]) {
                        JSONArray jsonArray = new JSONArray();
                        for (Object anItem : ((Object[]) value)) {
                            jsonArray.put(anItem);
                        }
                        value = jsonArray;
                    }

                    // A null value removes the key, so null parameters are left out of the body.
                    parametersObject.put(aKey,value);
                }
                requestBody = parametersObject.toString();
            } catch (JSONException e) {
                // Any failure, e.g. a NaN or infinite number, drops the whole body, not just that
                // key.
                requestBody = null;
            }
        }
        return requestBody;
    }

}
