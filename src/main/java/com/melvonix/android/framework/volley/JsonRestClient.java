/*
 * Base client for a JSON REST API on Volley. It owns one request queue and makes the builders from
 * newRequestBuilder send JSON bodies and expect JSON responses. getList and getItem start a
 * request through GET, attach a listener built by getListResponseListener or
 * getItemResponseListener, and dispatch it on the queue. When a list response arrives, each
 * element first passes through any JsonTransform registered for the entity class. Each entity is
 * then created by reflection through a constructor taking one JSONObject. Failed responses reach
 * callers wrapped in JsonRequestError, and getParsedRequestError pulls a message out of an error
 * body.
 */
package com.melvonix.android.framework.volley;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRestClient extends RestClient {

    /**
     * onSuccess receives the entities that could be built, which may be fewer than the array held,
     * or none at all.
     */
    public interface OnListListener<T extends JsonRepresentation>{
        void onSuccess(@Nullable List<T> data);
        void onError(@NonNull RequestError error);
    }

    /**
     * onSuccess receives one built entity; if building it fails, onError is called instead.
     */
    public interface OnItemListener<T extends JsonRepresentation>{
        void onSuccess(@Nullable T data);
        void onError(@NonNull RequestError error);
    }

    /**
     * Holds the {@link #mContext}.
     */
    private final Context mContext;

    /**
     * Holds the {@link Volley} {@link RequestQueue}, which is used to add and run requests.
     */
    private RequestQueue mRequestQueue;

    /**
     * Transforms keyed by entity class, looked up for each element when a list response arrives. A
     * later registration for the same class replaces the earlier one.
     */
    private final Map<Class, JsonTransform> mJsonTransformsMap = new HashMap<>();

    /**
     * The queue is created from the application context, while getContext returns the context
     * exactly as it was passed.
     */
    protected JsonRestClient(@NonNull Context context) {
        super();

        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Gets the request error containing the parsed value of the raw response/error of the
     * {@link RequestError} received from a {@link com.android.volley.Request}.
     *
     * @param requestError The {@link RequestError} received from a {@link com.android.volley.Request}.
     * @return A ready to use {@link Error}.
     */
    protected Error getParsedRequestError(@NonNull RequestError requestError) {
        // With no response body the result is an empty Error. Otherwise the body text is parsed as
        // a JSON object. If "error" holds an object, its "message" is used; if not, "error" is
        // read as a string, so {"error":"sample error"} gives an Error with "sample error". A
        // missing message gives an Error built with null. A body that is not a JSON object is only
        // logged, and the empty Error made before the try is returned.
        JsonRequestError jsonRequestError = new JsonRequestError(requestError);
        Error error;
        if (jsonRequestError.getResponseObject() != null) {
            error = new Error();
            try {
                JSONObject jsonObject = new JSONObject(jsonRequestError.getResponseObject().toString());
                JSONObject errorObject = jsonObject.optJSONObject("error");
                String errorMessage;
                if (errorObject != null) {
                    /*
                     * Handles an error object from response:
                     * {
                     *     "error": {
                     *          "code": 1234,
                     *          "message": "sample error",
                     *     }
                     * }
                     */
                    errorObject.optString("code");
                    errorMessage = errorObject.optString("message", null);
                } else {
                    /*
                     * Handles single error from response:
                     * {
                     *     "error": "sample error"
                     * }
                     */
                    errorMessage = jsonObject.optString("error", null);
                }
                error = new Error(errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            error = new Error();
        }
        return error;
    }

    protected Context getContext() { return mContext; }

    @NonNull
    public RequestQueue getRequestQueue() { return mRequestQueue; }

    // Override default behaviour.
    @Override
    protected RequestBuilder newRequestBuilder(@NonNull RequestBuilder.Method method,
                                                @NonNull String path) {
        // Every builder made here serializes its body values as JSON and expects JSON, so build
        // takes its JSON branch for these requests.
        return super.newRequestBuilder(method, path)
                .setParameterEncoding(RequestBuilder.ParameterEncoding.JSON)
                .expect(RequestBuilder.ResponseType.JSON);
    }

    /**
     * The transform is read when each list response is parsed, not when the request starts.
     * Registering it after a request is dispatched can therefore still affect that request's
     * response.
     */
    protected <T extends JsonRepresentation> void registerTransform(Class<T> entityClass, JsonTransform jsonTransform) {
        mJsonTransformsMap.put(entityClass, jsonTransform);
    }

    /**
     * Same as the four-argument form, with no query parameters.
     */
    public <T extends JsonRepresentation> void getList(@NonNull Class elementType,
                                                       @NonNull String resourceKey,
                                                       @Nullable OnListListener<T> listener) {
        getList(elementType, resourceKey, null, listener);
    }

    public <T extends JsonRepresentation> void getList(@NonNull Class elementType,
                                                       @NonNull String resourceKey,
                                                       @Nullable Map<String, String> urlParameters,
                                                       @Nullable OnListListener<T> listener) {
        // Query parameters and the listener must be set before dispatchIn, because that call
        // builds the request and reads them at that moment.
        RequestBuilder getRequest = GET(resourceKey);
        if (urlParameters != null) {
            for (Map.Entry<String, String> stringStringEntry : urlParameters.entrySet()) {
                getRequest.putUrlParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        getRequest.setResponseListener(getListResponseListener(elementType, listener));
        getRequest.dispatchIn(mRequestQueue);
    }

    protected <T extends JsonRepresentation> RequestBuilder.OnResponseListener<JSONArray> getListResponseListener(@NonNull Class elementType,
                                                                                                                  @Nullable OnListListener<T> listener) {
        return new RequestBuilder.OnResponseListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

                final List<T> result = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // The transform is looked up again for every element. Without one, the element
                    // is used as parsed.
                    JsonTransform transform = mJsonTransformsMap.get(elementType);
                    JSONObject finalJsonObject = transform != null ? transform.apply(jsonObject) : jsonObject;
                    try {
                        // A missing constructor or one that throws is only logged, and that
                        // element is skipped. An array of 3 with one bad element therefore
                        // delivers a list of 2, still through onSuccess.
                        final T element = (T) elementType.getDeclaredConstructor(JSONObject.class).newInstance(finalJsonObject);
                        result.add(element);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no listener the array is still parsed, but the result is dropped.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(RequestError requestError) {
                if (listener != null) {
                    // Volley-side errors are wrapped in JsonRequestError before they reach the
                    // caller.
                    listener.onError(new JsonRequestError(requestError));
                }
            }
        };
    }

    /**
     * Unlike getList, no registered transform is applied to the object before the entity is built.
     */
    public <T extends JsonRepresentation> void getItem(@NonNull Class elementType,
                                                       @NonNull String resourceKey,
                                                       @Nullable OnItemListener<T> listener) {
        GET(resourceKey)
                .setResponseListener(getItemResponseListener(elementType, listener))
                .dispatchIn(mRequestQueue);
    }

    protected <T extends JsonRepresentation> RequestBuilder.OnResponseListener<JSONObject> getItemResponseListener(@NonNull Class elementType,
                                                                                                                   @Nullable OnItemListener<T> listener) {
        return new RequestBuilder.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The entity is only built when there is a listener. A failure to build it is
                // reported through onError, carrying the exception message, instead of through
                // onSuccess.
                if (listener != null) {
                    try {
                        T element = (T) elementType.getDeclaredConstructor(JSONObject.class).newInstance(jsonObject);
                        listener.onSuccess(element);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(new RequestError(e.getMessage()));
                    }
                }
            }

            @Override
            public void onError(RequestError requestError) {
                if (listener != null) {
                    listener.onError(new JsonRequestError(requestError));
                }
            }
        };
    }

}
