/*
 * Drives the settings screen of MainActivity under Robolectric on a tall screen. It checks that
 * each prayer row's alert and sound toggles schedule or cancel alarms, survive a reboot and write
 * preferences. It checks that the zone search lists, filters and returns a zone whose times then
 * load, and that the nearest-zone button follows the device location. Most tests call openSettings
 * first, and the helpers alarmRow, shownTimes and tap read the mActivity it sets. Asynchronous
 * zone and time data are awaited with waitFor.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.ui.receiver.AlarmBootReceiver;
import com.melvonix.salam.ui.receiver.AlarmReceiver;
import com.melvonix.salam.ui.settings.SettingsFragment;
import com.melvonix.salam.ui.settings.ZoneSearchActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The prayer settings: alert and sound toggles, zone search and the nearest-zone button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.tutorialSeen();
    }

    /**
     * Opens the settings from the home screen, once the zone's times have loaded. The screen is
     * tall enough for the advertisement and all five prayers.
     */
    private void openSettings() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Expected texts for zone SGR04, formatted as the screen shows them, are computed once
        // before the wait so the lambda compares against a fixed list.
        final List<String> times = AppTestSupport.shownTimes(AppTestSupport.todaysSolatTimes("SGR04"));
        // While the settings are not open, shownTimes reads the home screen's grid, so this waits
        // until the asynchronous load has filled it.
        waitFor(() -> shownTimes().equals(times));
        mActivity.findViewById(R.id.fragment_solat_layout_solat_times).performClick();
        // The settings list binds rows only after layout. Waiting for a bound ZOHOR row lets later
        // calls to tap and alarmRow find their rows.
        waitFor(() -> alarmRow(SolatController.Solat.ZOHOR) != null);
    }

    /**
     * Returns null both when the settings list is not in the view tree and when the row is not
     * bound yet; callers rely on that null to choose a screen or keep waiting.
     */
    private RecyclerView.ViewHolder alarmRow(SolatController.Solat solat) {
        RecyclerView alarms = (RecyclerView) mActivity.findViewById(R.id.settings_rv_alarms);
        // The advertisement takes the first row.
        return alarms == null ? null : alarms.findViewHolderForAdapterPosition(solat.ordinal() + 1);
    }

    /**
     * Reads one time per prayer, in enum order, from whichever screen is showing: a bound settings
     * row's subtitle, or else the home grid cell whose index equals the prayer's ordinal. The
     * result is compared with AppTestSupport.shownTimes output, so both must share order and
     * format.
     */
    private List<String> shownTimes() {
        List<String> times = new ArrayList<>();
        for (SolatController.Solat solat : SolatController.Solat.values()) {
            RecyclerView.ViewHolder row = alarmRow(solat);
            times.add(row == null
                    ? ((TextView) ((android.view.ViewGroup) mActivity.findViewById(R.id.fragment_solat_layout_solat_times))
                            .getChildAt(solat.ordinal()).findViewById(R.id.cell_solat_tv_date)).getText().toString()
                    : ((TextView) row.itemView.findViewById(R.id.cell_alarm_tv_subtitle)).getText().toString());
        }
        return times;
    }

    /**
     * Assumes the row is bound, since an unbound row gives null and a NullPointerException. Each
     * call flips the toggle, so two calls restore it.
     */
    private void tap(SolatController.Solat solat, int toggle) {
        alarmRow(solat).itemView.findViewById(toggle).performClick();
    }

    @Test
    public void alertToggleSchedulesTheDailyAlarmAndTogglingItOffCancelsIt() throws Exception {
        openSettings();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));

        // One tap on the alert button must leave exactly one alarm, repeating every day, whose
        // pending intent targets AlarmReceiver and names the prayer in the SOLAT_TIME extra.
        tap(SolatController.Solat.ZOHOR, R.id.cell_alarm_button_alert);
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("ZOHOR", intent.getStringExtra("SOLAT_TIME"));

        // A second tap switches the alert off and must cancel that alarm.
        tap(SolatController.Solat.ZOHOR, R.id.cell_alarm_button_alert);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void switchingOnePrayerOffKeepsTheOthersAlarmsThroughAReboot() throws Exception {
        openSettings();
        ComponentName boot = new ComponentName(mActivity, AlarmBootReceiver.class);
        // Sound goes on for Subuh and Asar, alert for Maghrib, both for Isyak, and Zohor's alert
        // goes on and later off again. So either toggle alone arms a prayer, and Zohor ends
        // unarmed.
        tap(SolatController.Solat.SUBUH, R.id.cell_alarm_button_sound);
        tap(SolatController.Solat.ZOHOR, R.id.cell_alarm_button_alert);
        tap(SolatController.Solat.ASAR, R.id.cell_alarm_button_sound);
        tap(SolatController.Solat.MAGRHIB, R.id.cell_alarm_button_alert);
        tap(SolatController.Solat.ISYAK, R.id.cell_alarm_button_alert);
        tap(SolatController.Solat.ISYAK, R.id.cell_alarm_button_sound);
        tap(SolatController.Solat.ZOHOR, R.id.cell_alarm_button_alert);
        List<String> four = Arrays.asList("ASAR", "ISYAK", "MAGRHIB", "SUBUH");
        assertEquals(four, AppTestSupport.armedPrayers(mActivity));

        AppTestSupport.reboot(mActivity);
        assertEquals(four, AppTestSupport.armedPrayers(mActivity));

        // Each tap here undoes one left on above, with Isyak needing both its toggles off. With no
        // prayer armed, the boot receiver must end disabled.
        tap(SolatController.Solat.SUBUH, R.id.cell_alarm_button_sound);
        tap(SolatController.Solat.ASAR, R.id.cell_alarm_button_sound);
        tap(SolatController.Solat.MAGRHIB, R.id.cell_alarm_button_alert);
        tap(SolatController.Solat.ISYAK, R.id.cell_alarm_button_alert);
        tap(SolatController.Solat.ISYAK, R.id.cell_alarm_button_sound);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mActivity.getPackageManager().getComponentEnabledSetting(boot));
        assertTrue(AppTestSupport.armedPrayers(mActivity).isEmpty());
    }

    @Test
    public void soundToggleIsStored() throws Exception {
        openSettings();
        // The value sits in a preferences file and key both named ASARSound. Each read passes the
        // opposite of the expected value as its default, so an assertion passes only if the value
        // was really written.
        tap(SolatController.Solat.ASAR, R.id.cell_alarm_button_sound);
        assertTrue(mActivity.getSharedPreferences("ASARSound", 0).getBoolean("ASARSound", false));
        tap(SolatController.Solat.ASAR, R.id.cell_alarm_button_sound);
        assertFalse(mActivity.getSharedPreferences("ASARSound", 0).getBoolean("ASARSound", true));
    }

    @Test
    public void zoneSearchListsAndFiltersZonesAndThePickedZonesTimesAreLoaded() throws Exception {
        openSettings();
        // The search button starts ZoneSearchActivity for a result. The captured intent both
        // builds that activity and routes its result back.
        mActivity.findViewById(R.id.settings_bt_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(mActivity).getNextStartedActivityForResult();
        final ZoneSearchActivity zoneSearch = Robolectric.buildActivity(ZoneSearchActivity.class, search.intent).setup().get();
        final RecyclerView zones = (RecyclerView) zoneSearch.findViewById(R.id.zone_search_rv);
        // The expected count is the length of the zone array the server returns for this query.
        final int zoneCount = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/zone/?per_page=250")).length();
        // The menu item is awaited too, because setQuery below needs the toolbar's SearchView.
        waitFor(() -> zones.getAdapter().getItemCount() == zoneCount
                && ((Toolbar) zoneSearch.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);

        ((SearchView) ((Toolbar) zoneSearch.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery("sabah", false);
        // The query is set without submitting, yet the count is checked at once, so filtering
        // follows the text; only one zone matches sabah.
        assertEquals(1, zones.getAdapter().getItemCount());
        waitFor(() -> zones.findViewHolderForAdapterPosition(0) != null);
        zones.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zoneSearch).getResultCode());
        assertTrue(zoneSearch.isFinishing());

        // The two activities were built separately, so the result is handed to MainActivity
        // directly. The current zone must then become SBH07 and the button must show its region.
        shadowOf(mActivity).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(zoneSearch).getResultIntent());
        assertEquals("SBH07", ZoneController.getInstance(mActivity).getCurrentZone().getZoneCode());
        assertEquals("Kota Kinabalu, Penampang, Putatan, Papar", ((Button) mActivity.findViewById(R.id.settings_bt_search)).getText().toString());
        final List<String> times = AppTestSupport.shownTimes(AppTestSupport.todaysSolatTimes("SBH07"));
        waitFor(() -> shownTimes().equals(times));
    }

    @Test
    public void zonesArrivingAfterTheSearchIsLeftAndResumedAreListed() throws Exception {
        // The server's answers are held back until the user is back.
        RequestQueue queue = SalamRestAPI.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // Stopping the shared queue before the activity is built holds back the zone request made
        // during setup until after the pause and resume.
        queue.stop();
        ActivityController<ZoneSearchActivity> search = Robolectric.buildActivity(ZoneSearchActivity.class).setup();
        search.pause().resume();
        // Starting the queue again releases the answer to the resumed activity, whose list must
        // then hold every zone.
        queue.start();
        final RecyclerView zones = (RecyclerView) search.get().findViewById(R.id.zone_search_rv);
        final int zoneCount = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/zone/?per_page=250")).length();
        waitFor(() -> zones.getAdapter().getItemCount() == zoneCount);
    }

    @Test
    public void leavingTheSettingsTakesThemOffTheZoneController() throws Exception {
        openSettings();
        // Back leaves the settings, and idling the main looper runs the pending fragment
        // transaction and lifecycle callbacks.
        mActivity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // mListeners is private and read by reflection, so renaming it makes getDeclaredField
        // throw NoSuchFieldException. Any SettingsFragment still registered fails the test.
        Field listeners = BaseAsyncController.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(ZoneController.getInstance(mActivity))) {
            assertFalse(listener instanceof SettingsFragment);
        }
    }

    @Test
    public void nearestZoneButtonGoesBackToTheZoneNearestTheUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        openSettings();
        ZoneController zoneController = ZoneController.getInstance(mActivity);
        // Labuan is set first so the button has to change the zone.
        zoneController.setCurrentZone(zoneController.getZonesMatchingString("Labuan").get(0));
        AppTestSupport.locateAt(1.55, 110.34);
        shadowOf(getMainLooper()).idle();

        mActivity.findViewById(R.id.settings_bt_nearest).performClick();
        // The zone nearest the point set above must be SWK08, and the search button must show its
        // region.
        assertEquals("SWK08", zoneController.getCurrentZone().getZoneCode());
        assertEquals("Kuching, Bau, Lundu, Sematan", ((Button) mActivity.findViewById(R.id.settings_bt_search)).getText().toString());
    }
}
