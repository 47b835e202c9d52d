/*
 * Stand-in for Google Maps' GoogleMap. The renderer is not rebuilt and nothing is drawn: the map
 * keeps its markers, its camera target and zoom, and the listeners and info-window adapter the
 * code sets, so that the code's own marker, camera and click logic runs. The info window of a
 * marker is shown as a view in the MapView; clicking it reports an info-window click.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * The code passes none, so it has no members.
     */
    public interface CancelableCallback {
    }

    private static final float MAX_ZOOM = 21f;
    /**
     * At zoom 0 the whole world is one tile of this many dp.
     */
    private static final int WORLD_SIZE_DP = 256;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private View mInfoWindow;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Nothing is drawn, so there is no location dot to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        hideInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            mCameraTarget = update.mBounds.getCenter();
            mCameraZoom = getZoomToFit(update.mBounds, update.mPadding);
        } else {
            mCameraTarget = update.mTarget;
            if (update.mZoom != null) {
                mCameraZoom = update.mZoom;
            }
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Nothing is drawn, so the camera gets there at once.
     */
    public void animateCamera(CameraUpdate update, int durationMillis, CancelableCallback callback) {
        moveCamera(update);
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * What a tap on the marker does; nothing is drawn to tap, so a test calls this. Unless the
     * listener consumes the click, the camera centres on the marker and its info window shows.
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /**
     * Called by Marker.showInfoWindow(). The adapter's window, else its contents, else the title
     * is shown in the middle of the MapView; a marker with none of them shows no window.
     */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null && mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(mMapView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindow = window;
        mMapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    /**
     * The largest zoom at which the bounds fit in the MapView less the padding (Web Mercator).
     * Before the MapView is laid out the zoom is kept.
     */
    private float getZoomToFit(LatLngBounds bounds, int padding) {
        float density = mMapView.getResources().getDisplayMetrics().density;
        double width = (mMapView.getWidth() - 2 * padding) / density;
        double height = (mMapView.getHeight() - 2 * padding) / density;
        if (width <= 0 || height <= 0) {
            return mCameraZoom;
        }
        double longitudeFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latitudeFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / WORLD_SIZE_DP / longitudeFraction), log2(height / WORLD_SIZE_DP / latitudeFraction));
        return (float) Math.min(zoom, MAX_ZOOM);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
