/*
 * Robolectric tests of the home screen: prayer times fetched from the server, the compass driven
 * by sensor events and location, the date button, the background picture, the radio and the
 * first-launch tutorial. Every test starts from AppTestSupport.reset(). Most launch MainActivity
 * through launch(), which marks the tutorial as seen first; the tutorial tests build the activity
 * without that mark so the tutorial can start. Asynchronous results are awaited with waitFor or by
 * idling the main looper.
 */
package com.melvonix.salam;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.ui.settings.SettingsFragment;
import com.melvonix.salam.ui.tutorial.TutorialActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home screen: prayer times, compass, date, background, radio and the first-launch tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static MainActivity launch() {
        // Marked before the activity is built, or the first launch would start the tutorial in
        // front of the home screen.
        AppTestSupport.tutorialSeen();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads each time cell's text in the order the cells are shown, for comparing with the list
     * AppTestSupport expects.
     */
    private static List<String> shownTimes(MainActivity activity) {
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.fragment_solat_layout_solat_times);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            times.add(((TextView) cells.getChildAt(i).findViewById(R.id.cell_solat_tv_date)).getText().toString());
        }
        return times;
    }

    @Test
    public void showsTodaysTimesOfTheDefaultZoneFromTheServerAndTheNextPrayer() throws Exception {
        final MainActivity activity = launch();
        JSONObject today = AppTestSupport.todaysSolatTimes("SGR04");
        // The expected texts come from the server's times for zone SGR04 today, formatted as
        // AppTestSupport says they are shown.
        final List<String> expected = AppTestSupport.shownTimes(today);
        waitFor(() -> expected.equals(shownTimes(activity)));

        assertEquals("Putrajaya", text(activity, R.id.fragment_solat_tv_location));
        // The app keeps whole minutes: the next prayer is the first of a later minute, else Subuh.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int next = 0;
        // Walking from the last prayer to the first leaves next at the lowest index whose HH:mm is
        // later than now; at 13:30 with 13:10 and 16:30 as the second and third times, next is the
        // third.
        for (int i = AppTestSupport.SOLAT_KEYS.length - 1; i >= 0; i--) {
            // The first five characters are a zero-padded 24-hour HH:mm, so string order matches
            // time order.
            if (today.getString(AppTestSupport.SOLAT_KEYS[i]).substring(0, 5).compareTo(now) > 0) {
                next = i;
            }
        }
        // Relies on SOLAT_KEYS listing the prayers in the order of Solat.values().
        assertEquals(SolatController.Solat.values()[next].name(), text(activity, R.id.fragment_solat_tv_solat_type));
        assertEquals(expected.get(next), text(activity, R.id.fragment_solat_tv_next_solat_time));
    }

    @Test
    public void compassTurnsWithTheSensorsAndTheStrengthButtonOpensItsDialog() {
        MainActivity activity = launch();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.8f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[]{30, 0, -40}).build());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The compass must have turned at least 1 degree away from 0 once both sensors have
        // reported.
        assertNotEquals(0f, activity.findViewById(R.id.fragment_solat_view_kiblat_compass).getRotation(), 1f);
        Button strength = (Button) activity.findViewById(R.id.fragment_solat_btn_field_strength);
        // As shown: the button's text is not turned to capitals.
        assertEquals(String.format("%.0f μT", 50f), strength.getTransformationMethod() == null ? strength.getText().toString()
                : strength.getTransformationMethod().getTransformation(strength.getText(), strength).toString());
        strength.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is the field strength warning string.
        assertEquals(activity.getString(R.string.fragment_solat__magnetic_string_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void compassSensorsAndLocationRestWhilePausedEvenBeforeTheClientHasConnected() {
        // With location granted, the home screen can start its location client on resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        AppTestSupport.tutorialSeen();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        SensorManager sensorManager = (SensorManager) home.get().getSystemService(Context.SENSOR_SERVICE);
        View compass = home.get().findViewById(R.id.fragment_solat_view_kiblat_compass);
        // The compass rotation before the pause is kept to show that a later location leaves it
        // unchanged while paused.
        float rotation = compass.getRotation();

        // Paused again before the location client of this resume has connected.
        home.pause().resume().pause();
        shadowOf(getMainLooper()).idle();
        // A location arriving while paused must leave no sensor listeners registered and must not
        // turn the compass.
        AppTestSupport.locateAt(51.5, -0.12);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertEquals(rotation, compass.getRotation(), 0.5f);

        home.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After resuming, a new location must register the sensor listeners again and turn the
        // compass.
        AppTestSupport.locateAt(40.7, -74.0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        assertNotEquals(rotation, compass.getRotation(), 0.5f);
    }

    @Test
    public void dateButtonSwitchesBetweenHijriAndGregorian() {
        MainActivity activity = launch();
        Calendar hijri = new UmmalquraCalendar();
        // The Hijri date is day, long month name in US English, then year.
        String hijriDate = String.format("%d %s %d", hijri.get(Calendar.DAY_OF_MONTH),
                hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US), hijri.get(Calendar.YEAR));
        Button date = (Button) activity.findViewById(R.id.fragment_solat_btn_hijri_calendar);

        // An unset calendar type shows the Hijri date and the first tap stores Hijri.
        assertEquals(hijriDate, date.getText().toString());
        date.performClick();
        assertEquals(hijriDate, date.getText().toString());
        date.performClick();
        // The second tap switches to Gregorian, in the "d MMMM, y" format.
        assertEquals(new SimpleDateFormat("d MMMM, y").format(new Date()), date.getText().toString());
        date.performClick();
        // A third tap switches back to Hijri.
        assertEquals(hijriDate, date.getText().toString());
    }

    @Test
    public void tappingTheTimesOpensSettings() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fragment_solat_layout_solat_times).performClick();
        shadowOf(getMainLooper()).idle();

        // Tapping the times puts SettingsFragment in the main content area and sets the prayer
        // times title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main_layout_content) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.activity_title_solat), activity.getTitle().toString());
    }

    @Test
    public void theServersImageIsSetBehindTheHomeScreen() throws Exception {
        final MainActivity activity = launch();
        final ImageView background = (ImageView) activity.findViewById(R.id.main_iv_background);
        waitFor(() -> {
            Drawable drawable = background.getDrawable();
            // The server's images are 256 px wide, the placeholder is not.
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 256;
        });
    }

    @Test
    public void radioPlayShowsTheSongFromTheFeedAndStopShowsStopped() throws Exception {
        MainActivity activity = launch();
        final TextView title = (TextView) activity.findViewById(R.id.radioStreamSongTitle);
        // The expected track and artist come from the current_song of the radio feed the app
        // reads.
        final JSONObject song = new JSONObject(AppTestSupport.get("/radio/now-playing")).getJSONObject("current_song");

        activity.findViewById(R.id.radioStreamPlayPauseButton).performClick();
        // The playing status is shown at once, before the song title arrives from the feed.
        assertEquals(activity.getString(R.string.now_playing), text(activity, R.id.radioStreamStatusTextView));
        waitFor(() -> song.getString("track").equals(title.getText().toString()));
        assertEquals(song.getString("artist"), text(activity, R.id.radioStreamArtistName));

        // A second tap on the same button stops playback.
        activity.findViewById(R.id.radioStreamPlayPauseButton).performClick();
        assertEquals(activity.getString(R.string.stopped), text(activity, R.id.radioStreamStatusTextView));
    }

    @Test
    public void tutorialShowsOnFirstLaunchOnlyWithFivePagesAndDoneClosesIt() {
        // No tutorialSeen() here, so this first launch starts the tutorial.
        Intent started = startedTutorial(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.activity_tutorial_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // One indicator per page: five pages, five indicators.
        assertEquals(5, ((ViewGroup) tutorial.findViewById(R.id.activity_tutorial_vg_indicators)).getChildCount());
        View done = tutorial.findViewById(R.id.activity_tutorial_btn_done);
        // Done stays invisible until the last page, index 4, is reached.
        assertEquals(View.INVISIBLE, done.getVisibility());
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(tutorial.isFinishing());

        // After Done, a second launch in the same test starts no tutorial.
        assertNull(startedTutorial(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static View tutorialPopup(ViewPager pager, int position) {
        // Asks the adapter for the page's fragment at this position; that page's view must already
        // exist, or getView() is null.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.fragment_tutorial_screen_iv_popup);
    }

    @Test
    public void tutorialPopupsSitAtTheirOriginAndStillAnimateWhenReshownAfterARotation() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.activity_tutorial_viewpager);
        // The first page's popup is centred at (0.5, 0.3) of the screen picture.
        View screen = ((View) tutorialPopup(pager, 0).getParent()).findViewById(R.id.fragment_tutorial_screen_iv_screen);
        View popup = tutorialPopup(pager, 0);
        assertTrue(popup.getWidth() > 0);
        // Centres are compared to within 1 px; popup width and height are halved with integer
        // division.
        assertEquals(screen.getLeft() + screen.getWidth() * 0.5, popup.getLeft() + popup.getWidth() / 2, 1);
        assertEquals(screen.getTop() + screen.getHeight() * 0.3, popup.getTop() + popup.getHeight() / 2, 1);

        // The last page is shown before the activity is recreated, so the new pager comes back on
        // it.
        pager.setCurrentItem(4, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager = (ViewPager) controller.recreate().get().findViewById(R.id.activity_tutorial_viewpager);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving to page 3 and animating back to page 4 makes the last page show again after the
        // rotation.
        pager.setCurrentItem(3, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Paging back to the last page scales its popup in again.
        pager.setCurrentItem(4, true);
        // After the recreation the popup must still have an animation set and be visible.
        assertNotNull(tutorialPopup(pager, 4).getAnimation());
        assertEquals(View.VISIBLE, tutorialPopup(pager, 4).getVisibility());
    }

    private static Intent startedTutorial(MainActivity activity) {
        // The home screen also asks for the location permissions.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(TutorialActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }
}
