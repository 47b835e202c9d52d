/*
 * Settings screen for prayer alerts: a map of the selected prayer zone, a button that opens a zone
 * search, a button that clears the chosen zone, and a list of per-prayer alert and sound toggles.
 * Zone changes go through the shared zone controller and are drawn by displayZone. Toggle taps
 * arrive from the list rows and are written to the shared prayer controller, which sets or clears
 * the prayer's alarm. The MapView is created once per fragment and re-attached to each new view,
 * and the fragment's own lifecycle callbacks are forwarded to it.
 */
package com.melvonix.salam.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.model.Zone;
import com.comscore.analytics.comScore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

public class SettingsFragment extends SLMBaseFragment implements SolatAlarmAdapter.SolatAlarmListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapLoadedCallback, BaseAsyncController.OnUpdateListener {

    private ZoneController mZoneController;

    /**
     * Request code for the zone search activity, matched in onActivityResult.
     */
    public static final int ZONE_REQUEST = 1;
    public static final String TAG = SettingsFragment.class.getSimpleName();

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private Zone mDisplayedZone;
    private Marker mZoneMarker;

    private Button mSearchButton;
    private ImageButton mNearestButton;

    private RecyclerView mSettingsRecyclerView;
    private SolatController mSolatController;
    private SolatAlarmAdapter mSolatAlarmAdapter;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Values compared against the controller's stored boolean toggle states.
     */
    private static boolean TOGGLE_OFF = false;
    private static boolean TOGGLE_ON = true;
    private static String EVENT_CATEGORY = "Solat";

    private ViewGroup mMapViewGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView so the same map survives view recreation. Passing
        // null to onCreate means no saved map state is restored.
        mMapView = new MapView(getActivity());
        mMapView.onCreate(null);

        // Connected in onStart and disconnected in onStop; its connection callbacks below have
        // empty bodies.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        if (mMapView != null) mMapView.onResume();
        // Receives prayer-time updates only while the fragment is visible; onPause removes the
        // registration.
        mSolatController.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        comScore.onExitForeground();
        if (mMapView != null) mMapView.onPause();
        mSolatController.unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the zone controller's registerListener in onViewCreated.
        mZoneController.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed with the fragment, not with its view, matching its creation in
        // onCreate.
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Needed for onCreateOptionsMenu to be called, which adds the disclaimer item.
        setHasOptionsMenu(true);


        mSearchButton = (Button) view.findViewById(R.id.settings_bt_search);
        mNearestButton = (ImageButton) view.findViewById(R.id.settings_bt_nearest);
        mMapViewGroup = (ViewGroup) view.findViewById(R.id.settings_vg_map);

        // ensure that mapview is not still attach to previous view

        if (mMapView != null && mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeAllViews();
        }

        // A View can have only one parent. Without the removal above, adding the reused MapView to
        // a recreated view would throw IllegalStateException.
        mMapViewGroup.addView(mMapView);


        mSettingsRecyclerView = (RecyclerView) view.findViewById(R.id.settings_rv_alarms);
        mSettingsRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        );

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().setTitle(R.string.activity_title_solat);
        ((SLMBaseActivity) getActivity()).setScreenName("Solat");
        mSolatController = SolatController.getInstance(getActivity());
        mSolatController.registerListener(this);

        // The fragment is passed both as the advertisement listener, through the constructor, and
        // as the toggle listener.
        mSolatAlarmAdapter = new SolatAlarmAdapter(this);
        mSolatAlarmAdapter.setSolatAlarmListener(this);
        mSettingsRecyclerView.setAdapter(mSolatAlarmAdapter);

        mZoneController = ZoneController.getInstance(getActivity());
        mZoneController.registerListener(this);

        // Map View interactions and handler
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
                if (mZoneController.getCurrentZone() != null) {
                    displayZone(mZoneController.getCurrentZone());
                }
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent zoneSearchIntent = new Intent(getActivity(), ZoneSearchActivity.class);
                trackUserAction(EVENT_CATEGORY, "Carian Zon Solat", "Carian Zon Solat");
                startActivityForResult(zoneSearchIntent, ZONE_REQUEST);
            }
        });

        mNearestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackUserAction(EVENT_CATEGORY, "Map | Back to Location", "Map | Back to Location");
                // Sets the zone to null, then redraws with whatever the controller now reports as
                // current. A null result resets the search button to its prompt and leaves the map
                // unchanged.
                mZoneController.setCurrentZone(null);
                displayZone(mZoneController.getCurrentZone());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_disclaimer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_disclaimer) {
            // The disclaimer dialog is shown only on Android 6.0 (API 23) and later; on older
            // versions the item does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popUpDialogMessage(R.string.title_notice, R.string.marshmallow_alarm_accuracy_message);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapLoaded() {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ZONE_REQUEST: {

                if (resultCode == Activity.RESULT_OK) {
                    // The search activity returns the chosen zone as a Parcelable extra named
                    // "zone".
                    Zone zone = data.getParcelableExtra("zone");
                    mZoneController.setCurrentZone(zone);
                    displayZone(zone);
                } else {

                    //push analytics event
                    DataLayer dataLayer = TagManager.getInstance(getActivity()).getDataLayer();
                    // Any result other than OK, such as pressing back in the search, is logged as
                    // a cancelled search.
                    Map<String, Object> eventMap = DataLayer.mapOf(
                            "screenName", "Carian Zon Solat",
                            "eventCategory", "Carian Zon Solat",
                            "eventAction", "Search | Batal",
                            "eventLabel", "Search | Batal",
                            "eventValue", 1);

                    dataLayer.pushEvent("userAction", eventMap);
                }
            }
        }
    }

    /**
     * Updates the map and the search button label. The marker is created once and then moved, so
     * only one marker exists, and the camera centres on the zone at zoom level 12. Map updates are
     * skipped when the map is not ready or the zone has no location. The label shows the zone's
     * region, or the prompt string when zone is null.
     */
    public void displayZone(Zone zone) {
        mDisplayedZone = zone;

        if (zone != null && zone.getLocation() != null && mGoogleMap != null) {
            LatLng mLatLng = new LatLng(zone.getLocation().getLatitude(), zone.getLocation().getLongitude());

            if (mZoneMarker != null) {
                mZoneMarker.setPosition(mLatLng);
            } else {
                mZoneMarker = mGoogleMap.addMarker(new MarkerOptions().position(mLatLng));
            }

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mLatLng, 12.0f);
            mGoogleMap.moveCamera(update);
        }

        if (mDisplayedZone != null) {
            mSearchButton.setText(zone.getRegion());
        } else {
            mSearchButton.setText(R.string.settings_pilih_zone);
        }

    }

    @Override
    public void onToggleAlert(SolatController.Solat solat, ToggleButton alertButton) {

        // Turning the alert on stores the state, updates the button and schedules the alarm.
        // Turning it off clears only the alert flag, and cancels the alarm only when sound is also
        // off, because the same setAlarm/disableAlarm pair serves both toggles.
        if(mSolatController.getAlertToggleState(solat) == TOGGLE_OFF) {
            mSolatController.setAlertToggleState(solat, TOGGLE_ON);
            alertButton.setChecked(true);
            alertButton.setBackgroundResource(R.drawable.ic_notifications_filled);
            mSolatController.setAlarm(solat);
        } else if (mSolatController.getAlertToggleState(solat) == TOGGLE_ON) {
            mSolatController.setAlertToggleState(solat, TOGGLE_OFF);
            alertButton.setChecked(false);
            alertButton.setBackgroundResource(R.drawable.ic_notifications);

            if(mSolatController.getSoundToggleState(solat) == TOGGLE_OFF)
                mSolatController.disableAlarm(solat);
        }

        trackUserAction(EVENT_CATEGORY, solat.nameString(), "Notification");
    }

    @Override
    public void onToggleSound(SolatController.Solat solat, ToggleButton soundButton) {

        // Works like onToggleAlert for the sound setting. The alarm is cancelled only when the
        // alert toggle is off as well, so turning sound off while the alert is on keeps the alarm
        // scheduled.
        if(mSolatController.getSoundToggleState(solat) == TOGGLE_OFF) {
            mSolatController.setSoundToggleState(solat, TOGGLE_ON);
            soundButton.setChecked(true);
            soundButton.setBackgroundResource(R.drawable.ic_solat_notification);
            mSolatController.setAlarm(solat);
        } else if (mSolatController.getSoundToggleState(solat) == TOGGLE_ON) {
            mSolatController.setSoundToggleState(solat, TOGGLE_OFF);
            soundButton.setChecked(false);
            soundButton.setBackgroundResource(R.drawable.ic_solat_notification_unselect);

            if(mSolatController.getAlertToggleState(solat) == TOGGLE_OFF)
                mSolatController.disableAlarm(solat);
        }

        // Tracked with label "Alarm", while the alert toggle uses "Notification".
        trackUserAction(EVENT_CATEGORY, solat.nameString(), "Alarm");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Both controllers report through this one callback, so the source is compared by
        // identity. Zone updates redraw the map and label; prayer updates rebind every row.
        if(controller == mZoneController) {
            displayZone(mZoneController.getCurrentZone());
        }

        if(controller == mSolatController) {
            mSolatAlarmAdapter.notifyDataSetChanged();
        }
    }
}
