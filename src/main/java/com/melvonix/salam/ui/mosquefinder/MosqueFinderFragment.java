/*
 * Shows mosques near the user on a map and in a list, and lets the user search for them by text.
 * The location client connects in onStart. onConnected, or a permission grant, reads the last
 * known location and asks MosqueController to load mosques there. Each controller update then
 * fills the list adapter and redraws the map markers. The MapView is created once, reattached to
 * each new view and fed the fragment's lifecycle calls. Picking a row centres its marker, tapping
 * a marker scrolls the list, and tapping an info window opens an external maps app.
 */
package com.melvonix.salam.ui.mosquefinder;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.MosqueController;
import com.melvonix.salam.databinding.CellInfoWindowBinding;
import com.melvonix.salam.databinding.FragmentMosqueFinderBinding;
import com.melvonix.salam.model.Mosque;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Allows the user to search for mosque and mushola in a specified location.
 */
public class MosqueFinderFragment extends SLMBaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BaseAsyncController.OnUpdateListener,
        MosquesAdapter.MosqueViewHolder.OnSelectMosqueListener, SearchView.OnQueryTextListener {

    public static final String TAG = MosqueFinderFragment.class.getSimpleName();
    /**
     * Identifies this fragment's location permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2;
    private FragmentMosqueFinderBinding mBinding;
    private MapView mMapView;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mGoogleMap;
    /**
     * Markers now on the map, rebuilt together with it in displayMosquesOnMap; onMosqueSelected
     * searches them.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    /**
     * Holds the last fix from the fused location provider, or the fixed fallback set when
     * permission is denied. While it is null, search and the location button do nothing.
     */
    private Location mLastUserLocation;
    private MosqueController mMosqueController;
    private MosquesAdapter mMosquesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once, with no saved state, so the same MapView is reused when the fragment's
        // view is recreated.
        mMapView = new MapView(getActivity());
        mMapView.onCreate(null);

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity(), this, this)
                .addApi(LocationServices.API)
                .build();

        // Its updates arrive in onControllerUpdated.
        mMosqueController = new MosqueController(getContext());
        mMosqueController.registerListener(this);

        mMosquesAdapter = new MosquesAdapter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mosque_finder, container, false);
        mBinding = DataBindingUtil.bind(view);

        // A view can have only one parent: on view recreation the old container still holds the
        // MapView, so that container is emptied before the map is added to the new one.
        if (mMapView != null) {
            if (mMapView.getParent() != null) {
                ((ViewGroup) mMapView.getParent()).removeAllViews();
            }
        }
        mBinding.mapContainer.addView(mMapView);
        // The value is in pixels; it lifts the search view above the map.
        ViewCompat.setElevation(mBinding.searchView, 8);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().setTitle(R.string.title_activity_mosque_finder);
        ((SLMBaseActivity) getActivity()).setScreenName("Mosque Finder");

        // mGoogleMap stays null until this callback runs. Mosques loaded before it are shown
        // then.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                prepareGoogleMap();
                displayMosquesOnMap(mMosqueController.getMosques());
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mBinding.mosqueRecyclerView.setLayoutManager(layoutManager);
        mBinding.mosqueRecyclerView.setAdapter(mMosquesAdapter);

        mBinding.searchView.setOnQueryTextListener(this);

        mBinding.userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until both a location (real or fallback) and the map exist; then it
                // jumps to that point at zoom 14.
                if (mLastUserLocation != null && mGoogleMap != null) {
                    CameraUpdate userLocationUpdate = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mLastUserLocation.getLatitude(), mLastUserLocation.getLongitude()),  14f);
                    mGoogleMap.moveCamera(userLocationUpdate);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Connecting is asynchronous; mosques are loaded in onConnected once it completes.
        mGoogleApiClient.connect();
        super.onStart();

        // Requests both permissions if either one is missing; the answer arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_PERMISSIONS);
        }

        trackOpenScreen("Mosque Finder");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // A single denied entry marks the whole request denied; for example, coarse granted
            // and fine denied goes to the fallback branch.
            boolean allPermissionsGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                // If the client is not connected yet, onConnected loads the mosques later instead.
                if (mGoogleApiClient.isConnected()) {
                    loadInitialMosques();
                    try {
                        // setMyLocationEnabled throws SecurityException without permission; it is
                        // caught and printed here.
                        mGoogleMap.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Snackbar.make(getView(), getString(R.string.no_location_permission_warning), Snackbar.LENGTH_LONG).show();
                // Fall back to a fixed default location when permission is denied
                Location defaultLocation = new Location("");
                // These fixed coordinates serve search and the location button only; no mosques
                // are loaded for them here.
                defaultLocation.setLatitude(2.9264);
                defaultLocation.setLongitude(101.6964);
                mLastUserLocation = defaultLocation;
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with connect() in onStart, which reconnects when the fragment starts again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs these lifecycle events forwarded by its host, as do the calls in the
        // following methods.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    private void loadInitialMosques() {
        // Reads the last known location only when both permissions are granted. If the provider
        // has no fix, mLastUserLocation becomes null and no load starts.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastUserLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastUserLocation != null) {
                mMosqueController.loadMosques(mLastUserLocation.getLatitude(), mLastUserLocation.getLongitude());
            }
        }
    }

    private void prepareGoogleMap() {
        // Starts from a fixed wide view at zoom 6 until displayMosquesOnMap fits the camera to
        // loaded mosques.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(4.2105, 101.9758), 6);
        mGoogleMap.moveCamera(cameraUpdate);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info window frame, filled by getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                final View view = getActivity().getLayoutInflater().inflate(R.layout.cell_info_window, null);
                final CellInfoWindowBinding binding = DataBindingUtil.bind(view);
                // Every marker carries its Mosque as its tag, set in displayMosquesOnMap.
                binding.textView.setText(((Mosque) marker.getTag()).getName());
                return view;
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                final Mosque clickedMosque = ((Mosque) marker.getTag());
                // Looks up the row in the controller's list, the same list given to the adapter in
                // onControllerUpdated.
                int clickedIndex = mMosqueController.getMosques().indexOf(clickedMosque);
                mBinding.mosqueRecyclerView.smoothScrollToPosition(clickedIndex);
                mMosquesAdapter.setSelectedMosque(clickedMosque);
                // Returning false lets the map also apply its default behaviour of centring on the
                // marker and opening its info window.
                return false;
            }
        });

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                final Mosque mosque = ((Mosque) marker.getTag());
                String latitudeString = String.valueOf(mosque.getLocation().getLatitude());
                String longitudeString = String.valueOf(mosque.getLocation().getLongitude());
                // Builds a geo URI that queries the coordinates with the name as a label in
                // parentheses, e.g. geo:0,0?q=1.5,100.25(Name).
                Uri mapIntentUri = Uri.parse("geo:0,0?q=" + latitudeString + "," + longitudeString + "(" + mosque.getName() + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapIntentUri);
                // From API 22 on, the chooser can report the picked app by sending the
                // PendingIntent's broadcast to IntentReceiver, with the component in
                // EXTRA_CHOSEN_COMPONENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    Intent intent = new Intent(getContext(), IntentReceiver.class);
                    // The intent and request code are the same on every tap, so
                    // FLAG_UPDATE_CURRENT reuses one PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getContext(),
                            0, // Local request code
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    startActivity(Intent.createChooser(mapIntent, getString(R.string.action_open_in),
                            pendingIntent.getIntentSender()));
                } else {
                    startActivity(Intent.createChooser(mapIntent, getString(R.string.action_open_in)));
                }
            }
        });
        // The location dot is enabled only with both permissions; the map's own button is hidden
        // and userLocationButton is used instead.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // An empty result hides the list and shows the no-results text without updating the
        // adapter, so its previous rows stay in it, hidden; the map is still cleared below.
        if (mMosqueController.getMosques().size() > 0) {
            mBinding.mosqueRecyclerView.setVisibility(View.VISIBLE);
            mBinding.noResultsTextView.setVisibility(View.GONE);
            mMosquesAdapter.setMosques(mMosqueController.getMosques());
            // The location passed may be the fallback or null.
            mMosquesAdapter.setUserLocation(mLastUserLocation);
        } else {
            mBinding.mosqueRecyclerView.setVisibility(View.GONE);
            mBinding.noResultsTextView.setVisibility(View.VISIBLE);
        }
        displayMosquesOnMap(mMosqueController.getMosques());
    }

    private void displayMosquesOnMap(final List<Mosque> mosques) {
        // Mosques loaded before the map is ready are shown by onMapReady.
        if (mGoogleMap == null) {
            return;
        }
        // The map and mMarkers are cleared together so markers and the list stay in step.
        mGoogleMap.clear();
        mMarkers.clear();

        LatLngBounds bounds = null;

        for (Mosque mosque : mosques) {
            LatLng position = new LatLng(mosque.getLocation().getLatitude(), mosque.getLocation().getLongitude());
            final Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(mosque.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mosque_location)));

            marker.setTag(mosque);
            mMarkers.add(marker);
            // The bounds grow to include each position; with a single mosque they collapse to one
            // point.
            if (bounds == null) {
                bounds = LatLngBounds.builder().include(position).build();
            } else {
                bounds = bounds.including(position);
            }
        }

        // With no mosques the bounds stay null and the camera does not move; 64 is the padding in
        // pixels around the fitted area.
        if (bounds != null) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 64);
            mGoogleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without both permissions this does nothing, and loading waits for the grant handled in
        // onRequestPermissionsResult.
        loadInitialMosques();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMosqueSelected(Mosque mosque) {
        trackUserAction("Mosque Finder", "Location Selected", mosque.getName());
        // Markers are matched by title, which is the mosque name, so each marker sharing that name
        // opens its info window and animates the camera to itself over 300 ms, and the last match
        // wins. Before the map is ready mMarkers is empty, so only the tracking call happens.
        for (Marker marker : mMarkers) {
            if (marker.getTitle().equals(mosque.getName())) {
                marker.showInfoWindow();
                mGoogleMap.animateCamera((CameraUpdateFactory.newLatLng(marker.getPosition())), 300, null);
                mMosquesAdapter.setSelectedMosque(mosque);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        trackUserAction("Mosque Finder", "Search Mosque Location", query);
        // Search needs a location, real or fallback; returning true marks the submit as handled.
        if (mLastUserLocation != null) {
            mMosqueController.searchForMosque(mLastUserLocation.getLatitude(), mLastUserLocation.getLongitude(), query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A field emptied by the user is tracked as a cancelled search; returning false leaves the
        // rest to the SearchView.
        if (TextUtils.isEmpty(newText)) {
            trackUserAction("Mosque Finder", "Search | Batal", "Search | Batal");
        }
        return false;
    }

    /**
     * Receives the chooser's broadcast on API 22 and later and records which kind of app was
     * picked.
     */
    public static class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                final ComponentName chosen = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
                String category = "Unknown";
                // Package names are matched by substring in a fixed order, so the first check that
                // matches sets the label; any other package keeps "Unknown".
                if (chosen.getPackageName().contains("com.google.android.apps.maps")) {
                    category = "Google Maps";
                } else if (chosen.getPackageName().contains("waze")) {
                    category = "Waze";
                } else if (chosen.getPackageName().contains("lyft")) {
                    category = "Lyft";
                } else if (chosen.getPackageName().contains("uber")) {
                    category = "Uber";
                } else if (chosen.getPackageName().contains("grab")) {
                    category = "Grab";
                }
                // Pushes one userAction event, with the chosen label and a value of 1, to the Tag
                // Manager data layer.
                final DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
                final Map<String, Object> pairs = DataLayer.mapOf(
                        "screenName", "Mosque Finder",
                        "eventCategory", "Mosque Finder",
                        "eventAction", "Open Maps",
                        "eventLabel", category,
                        "eventValue", 1);

                dataLayer.pushEvent("userAction", pairs);
            }
        }
    }
}
