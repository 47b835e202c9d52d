/*
 * Turns accelerometer and magnetometer events into a whole-degree heading corrected to true north.
 * It gives one listener that heading minus the bearing from the user's location to the Kaaba. The
 * user location starts at a fixed default and is replaced by fused location updates. These begin
 * once the Google API client created in onResume connects and both location permissions are
 * granted. Each magnetometer event also reports the field strength and the share of it on the
 * strongest axis.
 */
package com.melvonix.salam.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Combines accelerometer and magnetometer readings into a true-north heading, then reports that
 * heading relative to the bearing to the Kaaba. Sensor listening stops at onPause and starts again
 * at onResume; location updates run between onResume and onPause.
 */
public class KiblatController implements SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "KiblatController";

    private static final float RAD2DEG = (float) (180 / Math.PI);
    private static final float DEG2RAD = (float) (Math.PI / 180);

    /**
     * Static and shared by all instances. The constructor sets the coordinates, so they read 0,0
     * until the first KiblatController is built.
     */
    private static Location KAABA_LOCATION;

    private static Location DEFAULT_LOCATION;

    static {
        KAABA_LOCATION = new Location("");
        DEFAULT_LOCATION = new Location("");
    }

    private Context mContext;
    private SensorManager mSensorManager;

    /**
     * Latest three-axis reading from each sensor, overwritten in place on each event.
     */
    private float[] mGravitationalData = new float[3];
    private float[] mMagneticData = new float[3];
    /**
     * 16-element arrays hold 4×4 matrices, a size SensorManager.getRotationMatrix accepts.
     */
    private float[] mRotationMatrix = new float[16];
    private float[] mInclinationMatrix = new float[16];
    private float[] mOrientationData = new float[3];

    private Location mUserLocation;

    /**
     * Last reported heading in whole degrees. The change threshold and location updates both use
     * it.
     */
    private double mCurrentHeading = 0d;
    private double mKiblatDirectionDegrees = 0d;

    private OnKiblatDirectionChangeListener mKiblatDirectionChangeListener;

    private GoogleApiClient mGoogleApiClient;

    public KiblatController(Context context) {
        mContext = context;

        KAABA_LOCATION.setLatitude(21.4225);
        KAABA_LOCATION.setLongitude(39.826181);
        DEFAULT_LOCATION.setLatitude(2.9361);
        DEFAULT_LOCATION.setLongitude(101.6890);

        // Set default location. Replaced when location updates arrive.
        mUserLocation = DEFAULT_LOCATION;

        // Acquire a reference to the system Sensor Manager
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Sensor listening starts here; onPause stops it and onResume starts it again.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public OnKiblatDirectionChangeListener getKiblatDirectionChangeListener() {
        return mKiblatDirectionChangeListener;
    }

    public void setKiblatDirectionChangeListener(OnKiblatDirectionChangeListener kiblatDirectionChangeListener) {
        mKiblatDirectionChangeListener = kiblatDirectionChangeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        float[] sensorData;
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorData = mGravitationalData;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorData = mMagneticData;
                break;

            default:
                return; // Move along...
        }

        // The values are copied out because the framework may reuse the event's array.
        System.arraycopy(event.values, 0, sensorData, 0, 3);

        // Send magnetic strength to observer to calibrate
        if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
            // Compute vector norm from reading
            float magneticFieldIntensity = (float) Math.sqrt(mMagneticData[0] * mMagneticData[0] +
                    mMagneticData[1] * mMagneticData[1] +
                    mMagneticData[2] * mMagneticData[2]);
            // Largest single-axis magnitude
            float largestIntensity = (float) Math.sqrt(Math.max(Math.max(mMagneticData[0] * mMagneticData[0],
                    mMagneticData[1] * mMagneticData[1]), mMagneticData[2] * mMagneticData[2]));

            // The ratio lies between about 0.577 (equal on all three axes) and 1 (all on one
            // axis). A reading of (30, 40, 0) has norm 50 and largest 40, giving 0.8. A zero
            // reading gives 0/0, which is NaN.
            if (mKiblatDirectionChangeListener != null) {
                mKiblatDirectionChangeListener.onKiblatMagneticStrengthChanged(magneticFieldIntensity,
                        largestIntensity / magneticFieldIntensity);
            }
        }

        // Runs on every event from either sensor, pairing the new reading with the other sensor's
        // latest stored reading.
        SensorManager.getRotationMatrix(mRotationMatrix, mInclinationMatrix, mGravitationalData,
                mMagneticData);
        // mOrientationData[0] is azimuth in radians from −π to π, so heading spans −180 to 180
        // degrees.
        SensorManager.getOrientation(mRotationMatrix, mOrientationData);

        float heading = mOrientationData[0] * RAD2DEG;
        float pitch = mOrientationData[1] * RAD2DEG;
        float roll = mOrientationData[2] * RAD2DEG;

        // Inclination = angle between ground plane and horizontal plane
        float inclination = SensorManager.getInclination(mRotationMatrix);
        // Declination depends on location, altitude and time, so it is recomputed on each event.
        // The default location has altitude 0.
        GeomagneticField geomagneticField = new GeomagneticField((float) mUserLocation.getLatitude(), (float) mUserLocation.getLongitude(), (float) mUserLocation.getAltitude(), System.currentTimeMillis());

        // Heading corrected from magnetic north to true north
        float currentDegree = heading - geomagneticField.getDeclination();
        // With whole degrees and the "> 1" test, a change from 90 to 91 is ignored and 90 to 92 is
        // reported. Crossing ±180 (179 to −179) counts as 358 and is reported.
        currentDegree = Math.round(currentDegree);

        // Prevent minute sensor fluctuations from triggering rerender
        if (Math.abs(currentDegree - mCurrentHeading) > 1) {
            mCurrentHeading = currentDegree;
            // bearingTo gives degrees east of true north, from −180 to 180.
            mKiblatDirectionDegrees = mUserLocation.bearingTo(KAABA_LOCATION);

            if (mKiblatDirectionChangeListener != null) {
                // The value is not brought into any range. Heading 100 and bearing 295 give −195.
                mKiblatDirectionChangeListener.onKiblatHeadingChanged(mCurrentHeading - mKiblatDirectionDegrees);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onResume() {
        // Registering a listener again for a sensor it already hears changes nothing.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        // The old client's callbacks are detached before it is replaced, so it can no longer call
        // onConnected and start a second set of updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    public void onPause() {
        // One call unregisters this listener from both sensors.
        mSensorManager.unregisterListener(this);
        if (mGoogleApiClient != null) {
            // Updates are removed only if the client is connected at pause time. Disconnecting
            // also ends a connection still under way, so it cannot start updates while paused.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                        this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connecting leads straight to the location request, which still depends on permissions.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The bearing is recomputed and the listener is told at once using the last heading,
        // without waiting for a sensor event.
        mUserLocation = location;
        mKiblatDirectionDegrees = mUserLocation.bearingTo(KAABA_LOCATION);

        if (mKiblatDirectionChangeListener != null) {
            mKiblatDirectionChangeListener.onKiblatHeadingChanged(mCurrentHeading - mKiblatDirectionDegrees);
        }
    }

    protected void startLocationUpdates() {
        // Both location permissions are required
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If either permission is missing, the default location stays in use. The request is
            // tried again only when the next onResume connects a new client.
            return;
        }

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000); // Every 10 seconds
        // Location requested by other apps may be delivered as often as every 5 seconds.
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5 * 100); // 0.5 KM
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest,
                this);
    }

    /**
     * direction is heading minus Kaaba bearing in degrees. largestAxisRatio is the strongest axis
     * magnitude divided by the field norm.
     */
    public interface OnKiblatDirectionChangeListener {
        void onKiblatHeadingChanged(double direction);

        void onKiblatMagneticStrengthChanged(float magneticFieldIntensity, float largestAxisRatio);
    }
}
