/*
 * Unit tests under Robolectric for the rules behind the home screen and settings. They cover which
 * prayer comes next given a day's times, how one day's JSON becomes dated times, how the zone
 * filter matches, and how the current zone is chosen from a saved zone, the location or the
 * built-in default. Data goes straight into SolatController and ZoneController through onSuccess,
 * onError and onLocationChanged. solatTime and day build the inputs, with dates relative to the
 * running clock.
 */
package com.melvonix.salam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.android.volley.VolleyError;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.model.SolatTime;
import com.melvonix.salam.model.Zone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules the home screen and the settings rest on: the next prayer, the parsing of a day's
 * times, the zone filter and the choice of the current zone.
 */
@RunWith(RobolectricTestRunner.class)
public class SolatRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Fills the prayer keys from AppTestSupport.SOLAT_KEYS in argument order, so with fewer times
     * the later keys stay absent. The zone code, imsak and syuruk are fixed.
     */
    private static SolatTime solatTime(String date, String... times) throws Exception {
        JSONObject json = new JSONObject().put("zone_code", "SGR04").put("date", date)
                .put("imsak", "05:40:00").put("syuruk", "07:05:00");
        for (int i = 0; i < times.length; i++) {
            json.put(AppTestSupport.SOLAT_KEYS[i], times[i]);
        }
        return new SolatTime(json);
    }

    /**
     * Gives today plus offset whole days as yyyy-MM-dd in the default time zone: 1 gives tomorrow
     * and -1 gives yesterday.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(offset)));
    }

    @Test
    public void nextSolatAcrossTheDay() throws Exception {
        // Times keep whole minutes only: the last minute of the day is waited out.
        if (LocalTime.now().isAfter(LocalTime.of(23, 58, 50))) {
            // Starting from 23:58:50, 75 seconds lands at 00:00:05 or later. day(0) is then the
            // new day, its Subuh at 00:00 has passed, and its 23:59 times are still ahead.
            Thread.sleep(75000);
        }
        SolatController solat = SolatController.getInstance(mContext);

        // Every time on tomorrow's day is still ahead, so Subuh is next.
        solat.onSuccess(Collections.singletonList(solatTime(day(1), "05:50:00", "13:10:00", "16:30:00", "19:20:00", "20:30:00")));
        assertEquals(SolatController.Solat.SUBUH, solat.nextSolat());
        // Today's Subuh at 00:00 has passed while the rest are at 23:59, so Zohor is next.
        solat.onSuccess(Collections.singletonList(solatTime(day(0), "00:00:00", "23:59:00", "23:59:00", "23:59:00", "23:59:00")));
        assertEquals(SolatController.Solat.ZOHOR, solat.nextSolat());
        // A day without a date is passed over.
        solat.onSuccess(Arrays.asList(solatTime("", "05:50:00", "13:10:00", "16:30:00", "19:20:00", "20:30:00"),
                solatTime(day(0), "00:00:00", "23:59:00", "23:59:00", "23:59:00", "23:59:00")));
        assertEquals(SolatController.Solat.ZOHOR, solat.nextSolat());
        // Once Isyak has passed, the next prayer is Subuh again.
        solat.onSuccess(Collections.singletonList(solatTime(day(-1), "05:50:00", "13:10:00", "16:30:00", "19:20:00", "20:30:00")));
        assertEquals(SolatController.Solat.SUBUH, solat.nextSolat());
    }

    @Test
    public void solatTimeParsesTheFivePrayersOnItsDate() throws Exception {
        SolatTime times = solatTime("2024-03-10", "06:05:00", "13:20:00", "16:35:00", "19:30:00", "20:41:00");
        assertEquals("SGR04", times.getZoneCode());
        // Imsak and syuruk are in the JSON but not in the map, which holds the five prayers only.
        assertEquals(5, times.getSolatTimeMap().size());
        Calendar maghrib = Calendar.getInstance();
        maghrib.setTime(times.getSolatTimeMap().get(SolatController.Solat.MAGRHIB));
        // Calendar months count from zero, hence the comparison with Calendar.MARCH.
        assertEquals(Arrays.asList(2024, Calendar.MARCH, 10, 19, 30),
                Arrays.asList(maghrib.get(Calendar.YEAR), maghrib.get(Calendar.MONTH), maghrib.get(Calendar.DAY_OF_MONTH),
                        maghrib.get(Calendar.HOUR_OF_DAY), maghrib.get(Calendar.MINUTE)));

        // One time that does not parse, or a date that does not, leaves the day without times.
        assertTrue(solatTime("2024-03-10", "06:05:00", "13:20:00", "16:35:00", "19:30:00", "8.41 pm").getSolatTimeMap().isEmpty());
        assertTrue(solatTime("10/03/2024", "06:05:00", "13:20:00", "16:35:00", "19:30:00", "20:41:00").getSolatTimeMap().isEmpty());
    }

    private static List<Zone> zones() {
        // getRegion returns each zone's second argument, as regions shows. The list is mutable,
        // and subList is taken from it below.
        return new ArrayList<>(Arrays.asList(
                new Zone(5, "Kuala Lumpur", "Wilayah Persekutuan", "WLY01", 3.1390, 101.6869),
                new Zone(6, "Labuan", "Wilayah Persekutuan", "WLY02", 5.2831, 115.2308),
                new Zone(4, "Putrajaya", "Putrajaya", "SGR04", 2.9264, 101.6964),
                new Zone(17, "Kuching, Bau, Lundu, Sematan", "Sarawak", "SWK08", 1.5535, 110.3593)));
    }

    private static List<String> regions(List<Zone> zones) {
        List<String> regions = new ArrayList<>();
        for (Zone zone : zones) {
            regions.add(zone.getRegion());
        }
        return regions;
    }

    @Test
    public void zoneFilterMatchesRegionOrStateWhateverTheCase() {
        ZoneController zoneController = ZoneController.getInstance(mContext);
        zoneController.onSuccess(zones());

        // Lowercase wilayah matches both Wilayah Persekutuan zones and BAU matches inside the
        // Kuching text, so matching ignores case, finds substrings and keeps list order.
        assertEquals(Arrays.asList("Kuala Lumpur", "Labuan"), regions(zoneController.getZonesMatchingString("wilayah")));
        assertEquals(Arrays.asList("Kuching, Bau, Lundu, Sematan"), regions(zoneController.getZonesMatchingString("BAU")));
        // An empty query keeps all four zones.
        assertEquals(4, zoneController.getZonesMatchingString("").size());
    }

    @Test
    public void currentZoneIsTheSavedOneElseTheClosestElseTheDefault() {
        ZoneController zoneController = ZoneController.getInstance(mContext);
        // Without the default zone in the list, the default is built in.
        zoneController.onSuccess(zones().subList(0, 2));
        // With SGR04 missing from the list, the fallback zone has ID -1.
        assertEquals(-1, (int) zoneController.getCurrentZone().getZoneID());
        zoneController.onSuccess(zones());
        // Once SGR04 is in the list, it becomes the current zone.
        assertEquals("SGR04", zoneController.getCurrentZone().getZoneCode());

        Location kuching = new Location("");
        kuching.setLatitude(1.49);
        kuching.setLongitude(110.30);
        // The point 1.49, 110.30 lies about 0.06 degrees from the SWK08 zone on each axis and
        // several degrees from the other three, so SWK08 is chosen when the list next arrives.
        zoneController.onLocationChanged(kuching);
        zoneController.onSuccess(zones());
        assertEquals("SWK08", zoneController.getCurrentZone().getZoneCode());

        // A zone set by hand outlasts the location, so Labuan stays current after the next list
        // arrives.
        zoneController.setCurrentZone(zoneController.getZonesMatchingString("Labuan").get(0));
        zoneController.onSuccess(zones());
        assertEquals("WLY02", zoneController.getCurrentZone().getZoneCode());
    }

    @Test
    public void aFailedZoneDownloadIsToldToTheListeners() {
        final List<Object> told = new ArrayList<>();
        // told::add serves as the listener, so each notification adds one entry; one error must
        // give exactly one.
        ZoneController.getInstance(mContext).registerListener(told::add);
        ZoneController.getInstance(mContext).onError(new APTJsonVolleyError(new VolleyError()));
        assertEquals(1, told.size());
    }
}
