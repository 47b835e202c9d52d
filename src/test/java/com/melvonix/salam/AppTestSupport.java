/*
 * Helpers shared by the app's Robolectric tests. reset starts the local server and, through
 * reflection, stops the Volley request queues held by the controller and API singletons before
 * nulling their static fields, so no pending answer reaches a later test; it also stops and drops
 * the radio player. Other helpers pick drawer items, hold server answers across a pause and
 * resume, read the local server, turn prayer times into the text shown on screen, mimic a reboot,
 * list the armed prayer alarms and feed GPS fixes. Tests call reset before building an activity.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.android.volley.RequestQueue;
import com.melvonix.android.framework.LocalServer;
import com.melvonix.android.framework.volley.JsonRestClient;
import com.melvonix.salam.api.GooglePlacesAPI;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.controller.BackgroundController;
import com.melvonix.salam.controller.CalendarController;
import com.melvonix.salam.controller.ChecklistController;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.controller.QuranPlanController;
import com.melvonix.salam.controller.RadioController;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.TipsController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.ui.receiver.AlarmBootReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * What the app's tests share: the replacement server, fresh controllers for each test (they are
 * singletons that outlive a test), and waiting while the app loads.
 */
public final class AppTestSupport {

    /**
     * Keys of the five prayers in the server's JSON; shownTimes returns its times in this order.
     */
    public static final String[] SOLAT_KEYS = {"subuh", "zohor", "asar", "maghrib", "isyak"};

    private AppTestSupport() {
    }

    /**
     * For each class, the static field named sharedInstance is read; an instance that holds a
     * request queue has it stopped before the field is set to null. A class without that field
     * makes getDeclaredField throw, which fails the test's setup.
     */
    public static void reset() throws Exception {
        LocalServer.start();
        for (Class<?> type : new Class<?>[]{SolatController.class, ZoneController.class, BackgroundController.class,
                CalendarController.class, ChecklistController.class, QuranPlanController.class, TipsController.class, GooglePlacesAPI.class, SalamRestAPI.class}) {
            Field field = type.getDeclaredField("sharedInstance");
            field.setAccessible(true);
            // A field that is still null matches neither instanceof test and is simply set to null
            // again.
            if (field.get(null) instanceof SalamRestAPI) {
                ((SalamRestAPI) field.get(null)).getRequestQueue().stop();
            } else if (field.get(null) instanceof JsonRestClient) {
                ((JsonRestClient) field.get(null)).getRequestQueue().stop();
            }
            field.set(null, null);
        }
        // GreetingCardsController keeps its singleton under another field name, so it is cleared
        // on its own.
        Field cards = GreetingCardsController.class.getDeclaredField("sSharedController");
        cards.setAccessible(true);
        cards.set(null, null);
        // Playback is stopped before the player field is dropped, so that no stream is left
        // running from an earlier test.
        if (RadioController.INSTANCE.isStreaming()) {
            RadioController.INSTANCE.stopPlaying();
        }
        // The radio is set up again with this test's context.
        Field player = RadioController.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(null, null);
    }

    /**
     * Picks the drawer item of that title, as a user would.
     */
    public static void openFromDrawer(MainActivity activity, @StringRes int title) {
        // Titles are compared as text against the resolved string, so this works in any locale.
        Menu drawer = ((NavigationView) activity.findViewById(R.id.main_navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                // Every item with a matching title is selected; if none matches, nothing is
                // selected and the screen stays as it was.
                activity.onNavigationItemSelected(drawer.getItem(i));
            }
        }
        // Runs the fragment transaction and any work the selection posted, so the new screen's
        // views can be found afterwards.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens a screen from the drawer, then leaves the app and comes back while the server's answers
     * are held back: they come once the user is back.
     */
    public static MainActivity openFromDrawerAcrossAPause(@StringRes int title) {
        // The queue is stopped before the activity is built, so the requests the screen sends wait
        // in it instead of being answered.
        RequestQueue queue = SalamRestAPI.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        tutorialSeen();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        openFromDrawer(app.get(), title);
        // Pause and resume happen while answers are still held, so the screen must handle answers
        // that arrive after it came back.
        app.pause().resume();
        // Restarting the queue releases the held requests.
        queue.start();
        return app.get();
    }

    public static void tutorialSeen() {
        // commit() writes synchronously, so the flag is stored before an activity built next reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("TutorialActivityFirstLaunch", false).commit();
    }

    /**
     * Lets the main looper run, with its clock, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        LocalServer.await(() -> {
            try {
                // Any exception from the condition is wrapped in an AssertionError, so the test
                // fails with the cause attached instead of hiding it.
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    public static String get(String path) throws Exception {
        // Reads the whole body from the local server as UTF-8; try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = new URL(LocalServer.BASE_URL + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static JSONObject todaysSolatTimes(String zoneCode) throws Exception {
        // Today's date in the default time zone, used as both start and end date so the server
        // returns a single day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // getJSONObject(0) throws a JSONException when the server returns an empty array for that
        // zone and day.
        return new JSONArray(get("/wp-json/wp/v2/solat-times/?zone_code=" + zoneCode
                + "&start_date=" + today + "&end_date=" + today)).getJSONObject(0);
    }

    /**
     * @return The five prayer times as the app shows them ("h:mm").
     */
    public static List<String> shownTimes(JSONObject solatTimes) throws Exception {
        List<String> shown = new ArrayList<>();
        for (String key : SOLAT_KEYS) {
            // The server's 24-hour text is turned into the app's 12-hour form without an AM/PM
            // marker: "13:05:00" becomes "1:05" and "05:40:00" becomes "5:40".
            shown.add(new SimpleDateFormat("h:mm").format(new SimpleDateFormat("HH:mm:ss").parse(solatTimes.getString(key))));
        }
        return shown;
    }

    /**
     * A reboot as Android does it: every alarm is lost, and only an enabled AlarmBootReceiver
     * hears BOOT_COMPLETED.
     */
    public static void reboot(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm list is copied first, because each cancel removes an entry from the list that
        // is being walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms())) {
            alarmManager.cancel(alarm.operation);
        }
        // Only an explicitly enabled receiver counts: a receiver left in
        // COMPONENT_ENABLED_STATE_DEFAULT does not equal ENABLED and gets no broadcast here.
        if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AlarmBootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Lets the receiver's onReceive run before the caller checks the alarms it sets.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * @return The prayers that have an alarm set, sorted by name.
     */
    public static List<String> armedPrayers(Context context) {
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The prayer name is read from the SOLAT_TIME extra of the intent saved in each
            // alarm's PendingIntent; a prayer armed twice appears twice.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("SOLAT_TIME"));
        }
        // Sorting lets a test compare against a fixed list whatever order the alarms were set in.
        Collections.sort(armed);
        return armed;
    }

    /** The user's location, as the GPS provider gives it now. */
    public static void locateAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time so the fix reads as fresh, then handed to the location
        // manager's listeners through the shadow.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }
}
