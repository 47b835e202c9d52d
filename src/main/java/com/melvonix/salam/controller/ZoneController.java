package com.melvonix.salam.controller;

import android.Manifest.permission;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.Zone;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ZoneController that manages the most probable nearest zone for us to display.
 */
public class ZoneController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<Zone>, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private List<Zone> mZoneList = new ArrayList<Zone>();
    private Zone mCurrentZone;
    private static ZoneController sharedInstance;
    /**
     * One name serves as both the preferences file and the key. The stored value is a zone ID.
     */
    private static String SAVED_ZONE_ID = "ZONE_CONTROLLER_SAVED_ZODE_CODE";
    private Location mUserLocation;


    /**
     * Gets the shared instance of the ZoneController.
     *
     * @param context The context to be used if the ZoneController have to be created.
     * @return The shared instance of ZoneController.
     */
    public static ZoneController getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ZoneController(context);
        }

        return sharedInstance;
    }


    /**
     * Constructor
     *
     * @param context that can be used by ZoneController.
     */
    private ZoneController(Context context) {
        mContext = context;

        // Connect to Google's location APIs.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous. Location updates begin only in onConnected.
        mGoogleApiClient.connect();

        // Attempt to load zones
        loadZones();
    }


    /**
     * Gets the list of zones that this controller knows about.
     * @return The list of zones that this controller knows about.
     */
    public List<Zone> getZoneList() {
        return mZoneList;
    }


    /**
     * Finds zones whose region or state contains the given keyword.
     *
     * @param keyword The keyword to be used to filter the matching zones.
     * @return The list of zones matching the given condition.
     */
    public List<Zone> getZonesMatchingString(String keyword) {
        List<Zone> matchingZones = new ArrayList<Zone>();
        for (Zone zone : mZoneList) {
            // Case-insensitive substring match on region or state. An empty keyword matches every
            // zone.
            if (zone.getRegion().toLowerCase().contains(keyword.toLowerCase()) ||
                    zone.getState().toLowerCase().contains(keyword.toLowerCase())) {
                matchingZones.add(zone);
            }
        }

        return matchingZones;
    }


    /**
     * @return The currently selected zone.
     */
    public Zone getCurrentZone() {
        // Resolution order is cached zone, then saved zone, then closest zone, then fixed default,
        // so the result is never null. The result is cached until onSuccess or setCurrentZone
        // clears it. Before the zones load, the list is empty, so the default is used.
        return (mCurrentZone != null) ? mCurrentZone : (mCurrentZone = (getSavedZone() != null) ? getSavedZone() :
                                                        ((getClosestZone() != null) ? getClosestZone() : getFixedDefaultZone()));
    }

    private Zone getSavedZone() {
        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(SAVED_ZONE_ID, Context.MODE_PRIVATE);

        Integer savedZoneID = null;
        // contains separates "never saved" from a stored value, so -1 is only a fallback read.
        if (sharedPreferences.contains(SAVED_ZONE_ID)){
            savedZoneID = sharedPreferences.getInt(SAVED_ZONE_ID, -1);
        }

        if(savedZoneID != null){
            for (Zone zone: mZoneList){
                if(zone.getZoneID().equals(savedZoneID)){
                    return zone;
                }
            }
        }
        return null;
    }

    private Zone getClosestZone() {
        Zone closestZone = null;
        Float closestDistance = Float.MAX_VALUE;
        // Falls back to the last known fix when no update has arrived yet. The client must be
        // connected and both location permissions must be granted.
        if(mUserLocation == null ) {
            if (mGoogleApiClient.isConnected() && ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mUserLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        }

        if(mUserLocation != null) {
            for (Zone zone : mZoneList) {
                if (zone.getLocation() != null) {
                    // Zones without a location are skipped. With a strict <, a tie keeps the zone
                    // that comes first in sorted order.
                    if (zone.getLocation().distanceTo(mUserLocation) < closestDistance) {
                        closestZone = zone;
                        closestDistance = zone.getLocation().distanceTo(mUserLocation);
                    }
                }
            }
        }

        return closestZone;
    }


    private Zone getFixedDefaultZone() {
        Zone fixedDefaultZone = null;
        for (Zone zone : mZoneList) {
            if (zone.getZoneCode().toUpperCase().equals("SGR04")) {
                fixedDefaultZone = zone;
                break;
            }
        }

        // If we still do not have a fixed default zone, hardcode one manually.
        if (fixedDefaultZone == null) {
            // Built when the list lacks SGR04, for example before the download finishes. Its ID of
            // -1 marks it as not coming from the server.
            fixedDefaultZone = new Zone(-1, "Putrajaya", "Putrajaya", "SGR04", 2.9264, 101.6964);
        }

        return fixedDefaultZone;
    }


    /**
     * Sets the current zone to something different and notify everyone. Pass a null to reset.
     *
     * @param currentZone The zone to be set.
     */
    public void setCurrentZone(Zone currentZone) {
        // Passing null removes the saved zone, so the next getCurrentZone resolves the zone again.
        mCurrentZone = currentZone;

        // Store in shared preferences.
        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(SAVED_ZONE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (mCurrentZone == null) {
            editor.remove(SAVED_ZONE_ID);
        } else {
            editor.putInt(SAVED_ZONE_ID, currentZone.getZoneID());
        }

        editor.apply();

        // Listeners include SolatController, which reloads the prayer times for the new zone.
        notifyListeners();
    }


    /**
     * Downloads the list of zones.
     */
    private void loadZones() {
        // Attempt to download zones.
        SalamRestAPI restAPI = SalamRestAPI.getInstance(mContext);
        // Requests up to 250 zones in a single page.
        restAPI.getModel(Zone.class, "zone/?per_page=250", true, this);
    }


    /**
     * Callback from SalamRestAPI to inform us that the list of zones was downloaded successfully.
     *
     * @param items A list of zones ready for processing.
     */
    @Override
    public void onSuccess(List<Zone> items) {
        mZoneList.clear();
        mZoneList.addAll(items);
        // Sorting uses Zone's natural ordering. That order is what getZoneList returns and what
        // breaks ties in getClosestZone.
        Collections.sort(mZoneList);

        // Clearing the cache makes getCurrentZone resolve against the new list.
        mCurrentZone = null;

        notifyListeners();
    }


    /**
     * Callback from SalamRestAPI to inform us that an error has occurred.
     *
     * @param aptJsonVolleyError The error that occurred.
     */
    @Override
    public void onError(APTJsonVolleyError aptJsonVolleyError) {
        // Listeners are told of the failure too; the list keeps its previous contents.
        notifyListeners();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }


    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onLocationChanged(Location location) {
        // Listeners are notified, but a zone already cached in mCurrentZone is not recomputed from
        // the new location.
        mUserLocation = location;
        notifyListeners();
    }


    protected void startLocationUpdates() {
        // Check if we have the appropriate permission to access location
        if (ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Set some requests.
            LocationRequest request = new LocationRequest();
            // Updates come every 10 s, no faster than every 5 s, and only after the device moves
            // 500 m.
            request.setInterval(10000);
            request.setFastestInterval(5000);
            request.setSmallestDisplacement(500);
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
        }
    }
}
