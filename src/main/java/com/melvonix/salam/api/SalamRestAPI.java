package com.melvonix.salam.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvonix.network.volley.APTJsonRequest;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyHttpClient;
import com.melvonix.salam.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's content server. Each model is a list under its own path; its items are built
 * with the model's JSONObject constructor.
 */
public class SalamRestAPI extends APTVolleyHttpClient {

    private static SalamRestAPI sharedInstance;

    public interface OnLoadListener<T> {
        void onSuccess(List<T> items);

        void onError(APTJsonVolleyError error);
    }

    public static SalamRestAPI getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SalamRestAPI(context);
        }

        return sharedInstance;
    }

    private SalamRestAPI(Context context) {
        super(context);
        setBaseUrl(context.getString(R.string.salam_api_base_url));
    }

    /**
     * Loads the model's list from its default path, the model's name in lower snake case
     * (IslamicEvent gives "islamic_event"), without caching the answer.
     */
    public <T> void getModel(Class<T> type, OnLoadListener<T> listener) {
        getModel(type, false, listener);
    }

    public <T> void getModel(Class<T> type, boolean shouldCache, OnLoadListener<T> listener) {
        getModel(type, type.getSimpleName().replaceAll("(.)([A-Z])", "$1_$2").toLowerCase(), shouldCache, listener);
    }

    /**
     * @param shouldCache whether Volley may keep the answer in its cache and serve it again.
     */
    public <T> void getModel(final Class<T> type, String path, boolean shouldCache, final OnLoadListener<T> listener) {
        APTJsonRequest request = new APTJsonRequest(Request.Method.GET, String.format("%s/%s", getBaseUrl(), path), getHeaders(), null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                List<T> items = new ArrayList<>();
                try {
                    JSONArray jsonArray = (JSONArray) response;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        items.add(type.getConstructor(JSONObject.class).newInstance(jsonArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    listener.onError(new APTJsonVolleyError(new VolleyError(e)));
                    return;
                }
                listener.onSuccess(items);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(new APTJsonVolleyError(error));
            }
        });
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(getRetryPolicy());
        getRequestQueue().add(request);
    }
}
