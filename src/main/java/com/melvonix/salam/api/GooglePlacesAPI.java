/*
 * Searches the places web service for mosques, either within a fixed radius of a point or by free
 * text, and returns the results as Mosque objects. Both searches send a GET carrying the key and
 * share one response listener, which checks the body's status before reading results. One instance
 * per process is built on the first getInstance call.
 */
package com.melvonix.salam.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvonix.android.framework.volley.JsonRestClient;
import com.melvonix.android.framework.volley.RequestBuilder;
import com.melvonix.android.framework.volley.RequestError;
import com.melvonix.salam.R;
import com.melvonix.salam.model.Mosque;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the places web service: mosques near a point, or matching a text, as {@link Mosque}s.
 * A status of ZERO_RESULTS gives an empty list; any other status but OK is an error.
 */
public class GooglePlacesAPI extends JsonRestClient {

    /**
     * Ten kilometres, kept as text because it goes straight into the URL.
     */
    private static final String NEARBY_RADIUS_METRES = "10000";

    private static GooglePlacesAPI sharedInstance;

    private final String mBaseUrl;
    private final String mKey;

    public interface OnLoadListener {
        void onSuccess(List<Mosque> mosques);

        void onError(RequestError error);
    }

    /**
     * The first call creates the instance and reads the base URL and key from that context's
     * resources; later calls return it whatever context they pass.
     */
    public static GooglePlacesAPI getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new GooglePlacesAPI(context);
        }

        return sharedInstance;
    }

    private GooglePlacesAPI(Context context) {
        super(context);
        mBaseUrl = context.getString(R.string.google_places_api_base_url);
        mKey = context.getString(R.string.google_maps_key);
    }

    @NonNull
    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * @param location "lat,lng"
     */
    public void getNearbyMosques(String location, OnLoadListener listener) {
        GET("nearbysearch/json")
                .putUrlParameter("location", location)
                .putUrlParameter("radius", NEARBY_RADIUS_METRES)
                .putUrlParameter("keyword", "mosque")
                .putUrlParameter("key", mKey)
                .setResponseListener(getMosquesResponseListener(listener))
                .dispatchIn(getRequestQueue());
    }

    /**
     * @param location "lat,lng", where the search is centred
     */
    public void searchForMosques(String location, String query, OnLoadListener listener) {
        // No radius or keyword is sent here, only the query, the centre and the key.
        GET("textsearch/json")
                .putUrlParameter("query", query)
                .putUrlParameter("location", location)
                .putUrlParameter("key", mKey)
                .setResponseListener(getMosquesResponseListener(listener))
                .dispatchIn(getRequestQueue());
    }

    private RequestBuilder.OnResponseListener<JSONObject> getMosquesResponseListener(final OnLoadListener listener) {
        return new RequestBuilder.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                String status = response.optString("status");
                // The service reports failures in the body of a successful reply, so the status is
                // checked here and handed to the RequestError.
                if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                    listener.onError(new RequestError(status));
                    return;
                }
                List<Mosque> mosques = new ArrayList<>();
                JSONArray results = response.optJSONArray("results");
                // A missing results array, as with ZERO_RESULTS, stops the loop at once and gives
                // an empty list; otherwise each entry becomes one Mosque, in the service's order.
                for (int i = 0; results != null && i < results.length(); i++) {
                    mosques.add(new Mosque(results.optJSONObject(i)));
                }
                listener.onSuccess(mosques);
            }

            @Override
            public void onError(RequestError requestError) {
                // Failures of the request itself reach the caller unchanged.
                listener.onError(requestError);
            }
        };
    }
}
