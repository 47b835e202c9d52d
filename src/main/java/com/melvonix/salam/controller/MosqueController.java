/*
 * Fetches mosques near a point, or mosques matching a query near a point, through GooglePlacesAPI.
 * It keeps the latest result list for listeners. Both requests send the point as
 * "latitude,longitude" and report back here. onSuccess replaces the list and notifies listeners,
 * while onError leaves the list unchanged and notifies no one.
 */
package com.melvonix.salam.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvonix.android.framework.volley.RequestError;
import com.melvonix.salam.api.GooglePlacesAPI;
import com.melvonix.salam.model.Mosque;

import java.util.ArrayList;
import java.util.List;

public class MosqueController extends BaseAsyncController implements GooglePlacesAPI.OnLoadListener {
    private final Context mContext;
    private List<Mosque> mMosques = new ArrayList<>();

    public MosqueController(Context context) {
        mContext = context;
    }

    public void loadMosques(double latitude, double longitude) {
        String userLocation = getLocationString(latitude, longitude);
        GooglePlacesAPI.getInstance(mContext).getNearbyMosques(userLocation, this);
    }

    public void searchForMosque(double latitude, double longitude, String query) {
        String userLocation = getLocationString(latitude, longitude);
        GooglePlacesAPI.getInstance(mContext).searchForMosques(userLocation, query, this);
    }

    @NonNull
    private String getLocationString(double latitude, double longitude) {
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        // String.valueOf gives forms like "3.139,101.6869". Very small magnitudes come out in
        // scientific notation, such as "1.0E-4".
        return lat + "," + lon;
    }

    public List<Mosque> getMosques() {
        return mMosques;
    }

    @Override
    public void onSuccess(List<Mosque> mosques) {
        // The received list replaces the field without being copied, so a list obtained earlier
        // from getMosques keeps the old results.
        mMosques = mosques;
        notifyListeners();
    }

    @Override
    public void onError(RequestError error) {

    }
}
