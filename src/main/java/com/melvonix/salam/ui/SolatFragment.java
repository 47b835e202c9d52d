/*
 * Drives the home screen: a row of prayer times with the next prayer shown large, a kiblat
 * compass, the current zone, a date button that switches between Hijri and Gregorian, a background
 * image and a radio player strip. onCreateView finds the views and builds one cell per prayer.
 * onViewCreated wires the click handlers, the compass listener and the radio. onResume and onPause
 * register and unregister this fragment with the radio, prayer, zone and background controllers,
 * whose updates arrive in onControllerUpdated and are routed to the matching display method.
 * onStart requests location permission, and the compass is resumed once the permission is granted.
 */
package com.melvonix.salam.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BackgroundController;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.CalendarController;
import com.melvonix.salam.controller.KiblatController;
import com.melvonix.salam.controller.RadioController;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.databinding.FragmentSolatBinding;
import com.melvonix.salam.model.Background;
import com.melvonix.salam.model.StreamingMedia;
import com.melvonix.salam.ui.settings.SettingsFragment;
import com.melvonix.salam.ui.tutorial.TutorialActivity;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SolatFragment extends SLMBaseFragment implements BaseAsyncController.OnUpdateListener {

    public static final String TAG = "SolatFragment";

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Compared with getCalendarType; the date button flips the stored type between these two
     * values.
     */
    private static int HIJRI = 1;
    private static int GREGORIAN = 2;
    private static String SCREEN_NAME = "Homepage";
    private static String EVENT_CATEGORY = "Home";
    private static float MIN_MAGNETIC_STRENGTH = 0.8f;

    /**
     * Keeps the tutorial from starting more than once per fragment instance, even if isFirstLaunch
     * still reports true when the user comes back.
     */
    private boolean mLaunchedTutorial = false;
    /**
     * Reset in onCreateView, so trackAppStartTime measures from view inflation to the end of
     * onViewCreated.
     */
    private long mLaunchTimestamp = System.currentTimeMillis();
    private KiblatController mKiblatController;
    private ZoneController mZoneController;
    private SolatController mSolatController;
    private BackgroundController mBackgroundController;
    private FragmentSolatBinding mBinding;

    private ImageView mCompassImageView;
    private TextView mNextSolatTimeTextView;
    private TextView mPeriodTextView;
    private TextView mSolatTypeTextView;
    private TextView mLocationTextView;
    private Button mFieldStrengthButton;
    private Button mHijriCalendarButton;
    private LinearLayout mSolatTimesLayout;
    private RelativeLayout mLocationLayout;
    /**
     * Holds the last percentage reported by the compass listener.
     */
    private float mMagneticStrengthPercent = 0f;
    private FrameLayout mSolatBackgroundLayout;

    public static SolatFragment newInstance() {
        return new SolatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLaunchTimestamp = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.fragment_solat, container, false);
        // The binding wraps the same inflated view. Its fields are used for the radio strip, and
        // the other views are found by id.
        mBinding = DataBindingUtil.bind(v);
        mNextSolatTimeTextView = (TextView) v.findViewById(R.id.fragment_solat_tv_next_solat_time);
        mPeriodTextView = (TextView) v.findViewById(R.id.fragment_solat_tv_period);
        mSolatTypeTextView = (TextView) v.findViewById(R.id.fragment_solat_tv_solat_type);
        mLocationTextView = (TextView) v.findViewById(R.id.fragment_solat_tv_location);
        mFieldStrengthButton = (Button) v.findViewById(R.id.fragment_solat_btn_field_strength);
        mHijriCalendarButton = (Button) v.findViewById(R.id.fragment_solat_btn_hijri_calendar);
        mSolatTimesLayout = (LinearLayout) v.findViewById(R.id.fragment_solat_layout_solat_times);
        mLocationLayout = (RelativeLayout) v.findViewById(R.id.fragment_solat_layout_location);
        mCompassImageView = (ImageView) v.findViewById(R.id.fragment_solat_view_kiblat_compass);
        mSolatBackgroundLayout = (FrameLayout) v.findViewById(R.id.fragment_solat_layout_parent);
        // initialize the KiblatController
        mKiblatController = new KiblatController(getActivity());
        mBackgroundController = BackgroundController.getInstance(getActivity());
        mSolatController = SolatController.getInstance(getActivity());
        // create all the SolatViewHolder
        for (SolatController.Solat solat : SolatController.Solat.values()) {
            // Inflated without attaching, then added by hand. The tag links each cell view to its
            // holder, which displaySolatTimes relies on to find the cells again.
            SolatViewHolder holder = new SolatViewHolder(inflater.inflate(R.layout.cell_solat, mSolatTimesLayout, false));
            View view = holder.getView();
            view.setTag(holder);
            mSolatTimesLayout.addView(holder.getView());
        }
        // Fills the cells and the next-prayer header at once, before any controller update
        // arrives.
        displaySolatTimes();

        // display the current zone.
        mZoneController = ZoneController.getInstance(getActivity());
        displayZone();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTransparentAppBar(
                true,
                true
        );
       setBackgroundResource(R.drawable.background);
        mKiblatController.setKiblatDirectionChangeListener(new KiblatController.OnKiblatDirectionChangeListener() {
            @Override
            public void onKiblatHeadingChanged(double degrees) {
                // to have a smooth rotation of the kiblat compass.
                // we just -1 the degree since thats how the kiblat works.
                // a positive value rotates clock wise, negative value rotates anti clockwise.
                mCompassImageView.animate().rotation(-1 * (float) degrees).setDuration(250).start();
            }

            @Override
            public void onKiblatMagneticStrengthChanged(float magneticStrengthMicroTesla, float percentage) {
                mMagneticStrengthPercent = percentage;
                // The %.0f pattern rounds to whole units, so 45.6 is shown as "46 μT".
                mFieldStrengthButton.setText(String.format("%.0f μT", magneticStrengthMicroTesla));
            }
        });
        mSolatTimesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the prayer list and the location row open settings through the back stack,
                // so pressing Back returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main_layout_content, new SettingsFragment())
                        .addToBackStack(null)
                        .commit();
                trackUserAction(
                        "Prayer Time Setting"
                );
            }
        });
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main_layout_content, new SettingsFragment())
                        .addToBackStack(null)
                        .commit();
                trackUserAction("Location Setting");
            }
        });
        mFieldStrengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpDialogMessage(
                        R.string.fragment_solat__magnetic_strength_alert_title,
                        R.string.fragment_solat__magnetic_string_warning
                );
            }
        });
        // Sets the button label from the stored type before the first tap.
        displayCalendar();
        mHijriCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than HIJRI (1) switches to HIJRI. The label is redrawn straight
                // after the change.
                if (mSolatController.getCalendarType() == HIJRI) {
                    mSolatController.setCalendarType(GREGORIAN);
                } else {
                    mSolatController.setCalendarType(HIJRI);
                }
                displayCalendar();
            }
        });
        // Shown only when the controller already holds one. Later backgrounds come in through
        // onControllerUpdated.
        if (mBackgroundController.getRandomBackground() != null) {
            displayBackground(mBackgroundController.getRandomBackground());

        }

        // The player is set up before the strip is first drawn and before the play/pause handler
        // can call startPlaying.
        RadioController.INSTANCE.setupExoPlayer(getContext());
        updateSongMetadata();
        // Play/pause button
        mBinding.radioStreamPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (RadioController.INSTANCE.isStreaming()) {
                    RadioController.INSTANCE.stopPlaying();
                } else {
                    RadioController.INSTANCE.startPlaying(getContext());
                }
                // Redraws the strip right after toggling, so the icon and status follow the new
                // state without waiting for a controller update.
                updateSongMetadata();
            }
        });

        trackAppStartTime();
    }

    @Override
    public void onStart() {
        super.onStart();

        // If either location permission is missing, both are requested together. The answer
        // arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_PERMISSIONS
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTransparentAppBar(true, true);
        Log.d("***", "SolatFragment: onResume");
        // While the tutorial opens, the compass resume and the zone and prayer refresh are
        // skipped. They run on the next onResume, when the flag routes to the else branch.
        if (!mLaunchedTutorial && TutorialActivity.isFirstLaunch(getActivity())) {
            startActivity(new Intent(getActivity(), TutorialActivity.class));
            mLaunchedTutorial = true;
        } else {
            mKiblatController.onResume();
            displayZone();
            displaySolatTimes();
        }
        // Registered here and unregistered in onPause as a matching set, so controller callbacks
        // reach this fragment only while it is resumed.
        RadioController.INSTANCE.registerListener(this);
        mSolatController.registerListener(this);
        mZoneController.registerListener(this);
        mBackgroundController.registerListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mKiblatController.onPause();
        RadioController.INSTANCE.unregisterListener(this);
        mSolatController.unregisterListener(this);
        mZoneController.unregisterListener(this);
        mBackgroundController.unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                boolean allPermissionsGranted = true;
                // Stops at the first result that was not granted. An empty result array leaves the
                // flag true.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }

                if (allPermissionsGranted) {
                    // Starts the compass sensors now that location access is available, instead of
                    // waiting for the next onResume.
                    mKiblatController.onResume();
                }
                break;
            }
        }
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Separate checks by identity rather than else-if, so one controller object maps to
        // exactly one refresh.
        if (controller == mZoneController) {
            displayZone();
        }
        if (controller == mSolatController) {
            displaySolatTimes();
        }
        if (controller == mBackgroundController) {
            displayBackground(mBackgroundController.getRandomBackground());
        }
        if (controller == RadioController.INSTANCE) {
            updateSongMetadata();
        }
    }

    private void displaySolatTimes() {
        int solatIndex = 0;

        // Tagged cells are given Solat values in declaration order. This depends on the tagged
        // children matching, in count and order, the cells built in onCreateView.
        for (int i = 0; i < mSolatTimesLayout.getChildCount(); i++) {
            View view = mSolatTimesLayout.getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof SolatViewHolder) {
                SolatViewHolder holder = (SolatViewHolder) view.getTag();
                SolatController.Solat solat = SolatController.Solat.values()[solatIndex];
                holder.setSolat(solat);
                solatIndex++;
            }
        }

        Date nextSolatDate = mSolatController.getUpcomingPrayerTime();
        SolatController.Solat nextSolat = mSolatController.nextSolat();
        // For example, 13:05 is shown as "1:05" with "PM" in the period view. The period uses
        // Locale.US so it is always AM or PM.
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm");
        mNextSolatTimeTextView.setText(timeFormat.format(nextSolatDate));
        SimpleDateFormat periodFormat = new SimpleDateFormat("a", Locale.US);
        mPeriodTextView.setText(periodFormat.format(nextSolatDate));
        // The enum constant name is shown exactly as declared.
        mSolatTypeTextView.setText(nextSolat.name());
    }

    private void displayZone() {

        if (mZoneController.getCurrentZone() != null) {
            // display the current zone using the region
            mLocationTextView.setText(mZoneController.getCurrentZone().getRegion());

        } else {
            // While no zone is set, a long toast appears 80 px in from the left and 200 px up from
            // the bottom. Because this runs on every call, it shows again on each resume and each
            // zone update until a zone is chosen.
            Toast toast = Toast.makeText(getContext(), R.string.first_usage_solat_zon_reminder, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 80, 200);
            toast.show();
            // This label sits inside mLocationLayout, whose click handler opens settings.
            mLocationTextView.setText("Tekan sini");
        }
    }

    private void displayCalendar() {

        if (mSolatController.getCalendarType() == SolatFragment.GREGORIAN) {
            // The Gregorian label shows the day number, the full month name in the default locale,
            // a comma and the year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM, y", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            dateFormat.setCalendar(calendar);
            mHijriCalendarButton.setText(dateFormat.format(new Date()));
        } else {
            // The calendar is reset to now on each call. The label shows day, month name in
            // Locale.US and year, as numbers and text taken from that calendar.
            Calendar jakimCalendar = CalendarController.getSharedInstance(getContext()).getJakimCalendar();
            jakimCalendar.setTime(new Date());
            String hijriString = String.format("%d %s %d", jakimCalendar.get(Calendar.DAY_OF_MONTH), jakimCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US), jakimCalendar.get(Calendar.YEAR));
            mHijriCalendarButton.setText(hijriString);
        }
    }

    private void displayBackground(Background background) {
        if (background != null) {
            if (background.getBackgroundImageUrl() != null) {
                APTVolleyImageUtils.loadImage(
                        getActivity(),
                        background.getBackgroundImageUrl(),
                        new APTVolleyImageUtils.OnCompletionListener() {
                            @Override
                            public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception exception) {
                                // The image arrives later on a callback. The bitmap is dropped if
                                // loading failed or if the fragment is no longer attached, so it
                                // is not applied to a detached fragment.
                                if ((bitmap != null) && SolatFragment.this.isAdded()) {
                                    setBackgroundBitmap(bitmap);
                                }
                            }
                        }
                );
            }
        }
    }

    private void updateSongMetadata() {
        // These defaults describe the stopped state. Each is replaced only while streaming.
        String title = getString(R.string.zayan_radio);
        String artist = getString(R.string.press_play);
        String imageCoverUrl = "";

        if (RadioController.INSTANCE.isStreaming()) {
            StreamingMedia currentMedia = RadioController.INSTANCE.getStreamingMedia();
            // A missing title falls back to the station name. A missing artist falls back to the
            // station description rather than the "press play" prompt.
            if (currentMedia.getSongTitle() != null) {
                title = currentMedia.getSongTitle();
            } else {
                title = getString(R.string.zayan_radio);
            }

            if (currentMedia.getArtistName() != null) {
                artist = currentMedia.getArtistName();
            } else {
                artist = getString(R.string.zayan_description);
            }
            // This can be null; the UI-thread block checks for null and empty before loading.
            imageCoverUrl = currentMedia.getAlbumArtUrl();
        }

        final String finalTitle = title;
        final String finalArtist = artist;
        final String finalImageCoverUrl = imageCoverUrl;

        // The view changes are posted to the UI thread, so they apply on the main thread whichever
        // thread calls this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((finalImageCoverUrl != null) && !finalImageCoverUrl.isEmpty()) {
                    Picasso.with(getContext()).load(finalImageCoverUrl).into(mBinding.radioStreamAlbumCover);
                } else {
                    // With no cover URL, a station icon shows while streaming and a default icon
                    // shows when stopped.
                    mBinding.radioStreamAlbumCover.setImageResource(RadioController.INSTANCE.isStreaming() ? R.drawable.ic_radio_thumbnail_radio_station : R.drawable.ic_radio_thumbnail_default);
                }
                mBinding.radioStreamPlayPauseButton.setImageResource(RadioController.INSTANCE.isStreaming() ? R.drawable.ic_radio_pause : R.drawable.ic_radio_play);
                mBinding.radioStreamStatusTextView.setText(RadioController.INSTANCE.isStreaming() ? getString(R.string.now_playing) : getString(R.string.stopped));
                mBinding.radioStreamSongTitle.setText(finalTitle);
                mBinding.radioStreamArtistName.setText(finalArtist);
            }
        });
    }

    private void trackUserAction(String eventAction) {
        DataLayer dataLayer = TagManager.getInstance(getActivity())
                .getDataLayer();
        // Action and label both carry eventAction. Screen and category are fixed to this screen's
        // constants.
        Map<String, Object> attributes = DataLayer.mapOf(
                "screenName", SCREEN_NAME,
                "eventCategory", EVENT_CATEGORY,
                "eventAction", eventAction,
                "eventLabel", eventAction
        );
        dataLayer.pushEvent("userAction", attributes);
    }

    private void trackAppStartTime() {
        final long ts = System.currentTimeMillis();
        // The time from onCreateView to this call, in milliseconds, is sent as the event label.
        final long duration = ts - mLaunchTimestamp; // calculate the duration in ms

        DataLayer dataLayer = TagManager.getInstance(getContext()).getDataLayer();
        Map<String, Object> attributes = DataLayer.mapOf(
                "eventCategory", "App Start",
                "eventAction", "App Start Time",
                "eventLabel", duration
        );
        dataLayer.pushEvent("timingAction", attributes);
    }
}
