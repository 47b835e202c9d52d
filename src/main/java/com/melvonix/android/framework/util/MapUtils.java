package com.melvonix.android.framework.util;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * <p>
     * Add markers onto the currently rendered {@code com.google.android.gms.maps.GoogleMap} from a list of {@link MarkerDisplay}s.
     *
     * @param map            The target {@link GoogleMap}
     * @param markerDisplays A list of {@link MarkerDisplay}
     * @param <T>            {@link MarkerDisplay} class implementation
     * @return List of {@link Marker} created from the given {@link MarkerDisplay}
     */
    public static <T extends MarkerDisplay> List<Marker> addMarkers(@NonNull GoogleMap map, List<T> markerDisplays) {

        List<Marker> markers = new ArrayList<>();

        // The bounds grow to cover every marker. They stay null for an empty list, and then the
        // camera is not moved.
        LatLngBounds bounds = null;
        for (T markerDisplay : markerDisplays) {
            // The Double coordinates are unboxed here, so a null latitude or longitude throws.
            LatLng latLng = new LatLng(markerDisplay.getMarkerLatitude(), markerDisplay.getMarkerLongitude());
            Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(markerDisplay.getMarkerName())
                .icon(BitmapDescriptorFactory.fromResource(markerDisplay.getMarkerIcon()))
            );
            // The tag keeps the source object, so click handlers can recover it with getTag().
            marker.setTag(markerDisplay);

            markers.add(marker);

            if (bounds == null) {
                bounds = LatLngBounds.builder()
                    .include(latLng)
                    .build();
            } else {
                bounds = bounds.including(latLng);
            }
        }

        //  Focus camera of map to include all the markers.
        if (bounds != null) {
            // 64 is padding in pixels around the bounds. This form needs the map view to be laid
            // out already.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 64);
            map.moveCamera(cameraUpdate);
        }

        return markers;
    }


    /**
     * Add single marker onto the currently rendered {@code GoogleMap} from a {@link MarkerDisplay}.
     *
     * @param map           The target {@link GoogleMap}
     * @param markerDisplay {@link MarkerDisplay}
     * @param <T>           {@link MarkerDisplay} class implementation
     * @return Created {@link Marker}
     */
    public static <T extends MarkerDisplay> Marker addMarker(@NonNull GoogleMap map, @NonNull T markerDisplay) {
        List<MarkerDisplay> markerDisplays = new ArrayList<>();
        markerDisplays.add(markerDisplay);

        // Exactly one marker was added, so index 0 is it.
        return addMarkers(map, markerDisplays)
            .get(0);
    }

    /**
     * Focus and display the tooltip on the marker.
     *
     * @param map    Matched {@link GoogleMap}
     * @param marker {@link Marker}
     */
    public static void focusOnMarker(@NonNull GoogleMap map, Marker marker) {
        // 12 is the default zoom level.
        focusOnMarker(map, marker, 12);
    }

    /**
     * Focus and display the tooltip on the marker. Specified zoom level.
     *
     * @param map       Matched {@link GoogleMap}
     * @param marker    {@link Marker}
     * @param zoomLevel Level of zoom
     */
    public static void focusOnMarker(@NonNull GoogleMap map, Marker marker, float zoomLevel) {

        marker.showInfoWindow();

        // Animates the camera, whereas addMarkers moves it instantly.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
    }

    /**
     * <p>
     * Represent of marker object displayed on GoogleMap
     */
    public interface MarkerDisplay {

        Double getMarkerLatitude();

        Double getMarkerLongitude();

        String getMarkerName();

        @DrawableRes
        int getMarkerIcon();
    }

}
