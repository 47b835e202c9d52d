/*
 * Drives the mosque finder screen of MainActivity under Robolectric, on a small 320x400dp screen.
 * open() sets up the location permission, builds the activity, navigates from the drawer and
 * captures the GoogleMap through getMapAsync; after that the helpers read the list rows and the
 * map markers. The last two tests skip the screen and call MosquesAdapter and GooglePlacesAPI
 * directly. Asynchronous results are awaited with waitFor, and the main looper is idled after
 * clicks and scrolls so that posted UI work has run before anything is asserted.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tagmanager.TagManager;
import com.melvonix.android.framework.volley.RequestError;
import com.melvonix.salam.api.GooglePlacesAPI;
import com.melvonix.salam.model.Mosque;
import com.melvonix.salam.ui.mosquefinder.MosquesAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The mosque finder, opened from the drawer, with the places search of the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h400dp")
public class MosqueFinderTest {

    /**
     * Set by open(); every helper that looks up a view goes through it.
     */
    private MainActivity mActivity;
    /**
     * Filled in by the getMapAsync callback in open(), so it stays null until the main looper has
     * been idled.
     */
    private GoogleMap mMap;

    /**
     * Runs before every test, reset first and then tutorialSeen, so each test starts from the same
     * stored state.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.tutorialSeen();
    }

    /**
     * Opens the screen, the user's last known location being (2.94, 101.69) when permitted.
     */
    private void open(boolean permitted) {
        if (permitted) {
            // The permissions are granted on the application before the activity is built, so the
            // activity already holds them when it starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            AppTestSupport.locateAt(2.94, 101.69);
        }
        // setup() takes the activity through creation to resumed and visible before the drawer is
        // used.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!permitted) {
            // The home screen asks first.
            refusePermissions();
        }
        AppTestSupport.openFromDrawer(mActivity, R.string.title_activity_mosque_finder);
        // The MapView is taken to be the first child of the map container; any other view there
        // makes this cast fail.
        MapView mapView = (MapView) ((FrameLayout) mActivity.findViewById(R.id.mapContainer)).getChildAt(0);
        mapView.getMapAsync(map -> mMap = map);
        // Idling runs the pending getMapAsync callback, together with other work posted while the
        // screen opened.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers the next permission request, which Robolectric records as an activity started for
     * result, with both permissions denied; the results array lines up index by index with the
     * names array.
     */
    private void refusePermissions() {
        // Null here, and so a NullPointerException on the next line, if no request is pending.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) mActivity.findViewById(R.id.mosqueRecyclerView);
    }

    /**
     * Null when the row at that position is not laid out, for example because it is scrolled out
     * of the short screen.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * @return Each row as "name | address | km", once the list shows the given number of rows.
     */
    private List<String> rows(int count) throws Exception {
        waitFor(() -> list().getVisibility() == View.VISIBLE && list().getAdapter().getItemCount() == count
                && row(0) != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list().scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            rows.add(text(row(i), R.id.nameTextView) + " | " + text(row(i), R.id.addressTextView) + " | "
                    + text(row(i), R.id.distanceTextView));
        }
        // Scrolling back to the top lets later row() calls find the first rows again. This is why
        // row(3) is null after rows(4).
        list().scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        return rows;
    }

    /**
     * Returns the first marker whose title matches exactly, and fails the test with the title as
     * its message when none matches.
     */
    private Marker marker(String title) {
        for (Marker marker : mMap.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void listsTheNearbyMosquesNearestFirstWithDistancesAndAMarkerEach() throws Exception {
        open(true);
        // The rows are in ascending distance from (2.94, 101.69), with kilometres shown to two
        // decimals.
        assertEquals(Arrays.asList(
                "Masjid Putra | Persiaran Persekutuan, Presint 1, 62502 Putrajaya | 0.45",
                "Masjid Presint 11 | Jalan P11, Presint 11, 62300 Putrajaya | 2.12",
                "Masjid Tuanku Mizan Zainal Abidin | Persiaran Masjid, Presint 3, 62100 Putrajaya | 3.26",
                "Masjid Cyberjaya | Persiaran Multimedia, 63000 Cyberjaya, Selangor | 4.73"), rows(4));
        List<String> markers = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) {
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        // The markers come in the same order as the rows, and their coordinates are printed
        // through string concatenation of the doubles.
        assertEquals(Arrays.asList("Masjid Putra 2.936,101.6895", "Masjid Presint 11 2.9466,101.6721",
                "Masjid Tuanku Mizan Zainal Abidin 2.9138,101.6766", "Masjid Cyberjaya 2.923,101.651"), markers);
    }

    @Test
    public void searchListsTheMatchesAndNoMatchShowsTheNoResultsText() throws Exception {
        open(true);
        rows(4);
        SearchView search = (SearchView) mActivity.findViewById(R.id.searchView);
        // Passing true submits the query, so the search runs and its result replaces the nearby
        // list.
        search.setQuery("negara", true);
        // The search replaces the list and the markers with its single match; 22.33 km is again
        // measured from (2.94, 101.69).
        assertEquals(Collections.singletonList("Masjid Negara | Jalan Perdana, 50480 Kuala Lumpur | 22.33"), rows(1));
        assertEquals("Masjid Negara", mMap.getMarkers().get(0).getTitle());

        search.setQuery("zzz", true);
        // A query with no match hides the list and clears every marker.
        waitFor(() -> mActivity.findViewById(R.id.noResultsTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
        assertTrue(mMap.getMarkers().isEmpty());
    }

    @Test
    public void aRowSelectsItsMarkerAndAMarkerScrollsToAndSelectsItsRow() throws Exception {
        open(true);
        rows(4);
        // Row 1 is laid out because rows(4) scrolled the list back to the top.
        row(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(row(1).isSelected());
        assertFalse(row(0).isSelected());
        // Selecting a row also moves the camera onto that mosque's marker and opens its info
        // window, whose text view carries the title.
        assertEquals(marker("Masjid Presint 11").getPosition(), mMap.getCameraTarget());
        View infoWindow = mActivity.findViewById(R.id.textView);
        assertEquals("Masjid Presint 11", ((TextView) infoWindow).getText().toString());

        // Row 3 is not laid out at this point, so clicking its marker must scroll the list before
        // the row can be selected.
        assertNull(row(3));
        mMap.clickMarker(marker("Masjid Cyberjaya"));
        waitFor(() -> row(3) != null && row(3).isSelected());
        assertFalse(row(2).isSelected());
    }

    @Test
    public void theInfoWindowOpensTheMosqueInAMapsAppThroughAChooserThatLogsTheApp() throws Exception {
        open(true);
        rows(4);
        mMap.clickMarker(marker("Masjid Putra"));
        // Clicking the info window's view starts the chooser checked below.
        mActivity.findViewById(R.id.textView).performClick();

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(mActivity.getString(R.string.action_open_in), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A geo URI of the form geo:0,0?q=lat,lng(label), built from the marker's coordinates and
        // title.
        assertEquals("geo:0,0?q=2.936,101.6895(Masjid Putra)", view.getData().toString());

        // Sending this IntentSender with EXTRA_CHOSEN_COMPONENT stands in for the user picking an
        // app in the chooser. The app then records which app was chosen.
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        chosen.sendIntent(mActivity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.waze", "com.waze.MainActivity")), null, null);
        shadowOf(getMainLooper()).idle();
        List<Map<String, Object>> events = TagManager.getInstance(mActivity).getDataLayer().getPushedEvents();
        // Only the most recent event is checked, so events pushed earlier by the screen do not
        // matter.
        Map<String, Object> last = events.get(events.size() - 1);
        assertEquals("Open Maps", last.get("eventAction"));
        // The label expected for the package of the chosen component.
        assertEquals("Waze", last.get("eventLabel"));
    }

    @Test
    public void withPermissionRefusedASnackbarShowsAndSearchStartsFromTheFallbackLocation() throws Exception {
        open(false);
        // open(false) has already answered the home screen's request; this second refusal answers
        // the request made by the mosque finder.
        refusePermissions();
        assertEquals(mActivity.getString(R.string.no_location_permission_warning),
                ((TextView) mActivity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // With no location there is no nearby search, so the map stays empty until the user
        // searches.
        assertTrue(mMap.getMarkers().isEmpty());

        ((SearchView) mActivity.findViewById(R.id.searchView)).setQuery("negara", true);
        // The same mosque is 23.84 km away here instead of 22.33, because the search starts from
        // the fallback location instead of (2.94, 101.69).
        assertEquals(Collections.singletonList("Masjid Negara | Jalan Perdana, 50480 Kuala Lumpur | 23.84"), rows(1));
    }

    @Test
    public void distancesAreInKilometresOfWholeMetresWithAtMostTwoDecimals() throws Exception {
        // Only the fields the adapter reads are given; the location itself has no effect, because
        // distanceTo is overridden below.
        Mosque mosque = new Mosque(new JSONObject("{name: 'A', vicinity: 'B', geometry: {location: {lat: 1, lng: 2}}}"));
        MosquesAdapter adapter = new MosquesAdapter(selected -> { });
        adapter.setMosques(Collections.singletonList(mosque));
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> shown = new ArrayList<>();
        // Each value gets a new holder bound at position 0. The expected text suggests the metres
        // are rounded first: 1234.5 becomes 1235 and then 1.24 km, 1499.6 becomes 1500 and then
        // 1.5 with no trailing zero, and 4.4 becomes 4 and then "0".
        for (final float metres : new float[]{1234.5f, 1499.6f, 4.4f}) {
            // distanceTo is overridden, so the shown distance depends only on the metres given,
            // whatever the two locations are.
            adapter.setUserLocation(new Location("") {
                @Override
                public float distanceTo(Location dest) {
                    return metres;
                }
            });
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, 0);
            shown.add(text(holder.itemView, R.id.distanceTextView));
        }
        assertEquals(Arrays.asList("1.24", "1.5", "0"), shown);
    }

    @Test
    public void placesResultsBecomeMosquesAndABadRequestIsAnError() throws Exception {
        final List<Object> answers = new ArrayList<>();
        GooglePlacesAPI.OnLoadListener listener = new GooglePlacesAPI.OnLoadListener() {
            @Override
            public void onSuccess(List<Mosque> mosques) {
                answers.add(mosques);
            }

            @Override
            public void onError(RequestError error) {
                answers.add(error);
            }
        };
        GooglePlacesAPI api = GooglePlacesAPI.getInstance(RuntimeEnvironment.getApplication());
        // Each call is awaited before the next one, so the answers list keeps the order of the
        // calls.
        api.searchForMosques("2.9264,101.6964", "kapitan keling", listener);
        waitFor(() -> answers.size() == 1);
        api.searchForMosques("2.9264,101.6964", "zzz", listener);
        waitFor(() -> answers.size() == 2);
        // A location string that is not a "lat,lng" pair; the expected answer is an error, not a
        // list.
        api.getNearbyMosques("here", listener);
        waitFor(() -> answers.size() == 3);

        Mosque mosque = ((List<Mosque>) answers.get(0)).get(0);
        assertEquals("Masjid Kapitan Keling", mosque.getName());
        assertEquals("Jalan Masjid Kapitan Keling, 10200 George Town, Pulau Pinang", mosque.getAddress());
        // A delta of 0 demands the exact coordinates parsed from the result.
        assertEquals(5.4177, mosque.getLocation().getLatitude(), 0);
        assertEquals(100.3373, mosque.getLocation().getLongitude(), 0);
        // A search without matches still succeeds, with an empty list.
        assertTrue(((List<Mosque>) answers.get(1)).isEmpty());
        assertTrue(answers.get(2) instanceof RequestError);
    }
}
