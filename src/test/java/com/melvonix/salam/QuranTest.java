/*
 * Drives the Quran reading plan screen of MainActivity on a tall 360x1200dp screen, so a whole
 * day's playlist is laid out. openPlan opens the plan from the drawer and waits until the titles
 * on screen equal the titles the server lists for that day. The helpers find video rows by their
 * title view and address them by index among those rows. The last test feeds videos to
 * QuranPlanController directly and checks how it groups and orders them.
 */
package com.melvonix.salam;

import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.melvonix.salam.controller.QuranPlanController;
import com.melvonix.salam.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Quran reading plan: the day strip, each day's videos, the player and the watched marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class QuranTest {

    /**
     * Kept so that a test can drive the activity's lifecycle, as the pause and resume test does.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.tutorialSeen();
    }

    /**
     * Opens the plan from the drawer of a new activity and waits for the given day's videos.
     */
    private void openPlan(int day) throws Exception {
        // A new activity each call, so calling openPlan a second time checks what a fresh screen
        // opens on.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        AppTestSupport.openFromDrawer(mActivity, R.string.title_activity_quran);
        // The expected titles come from the same server data the screen loads, so the test names
        // no titles of its own.
        final List<String> expected = serverTitles(day);
        waitFor(() -> expected.equals(shownTitles()));
        // The label uses the same 1-based day number, as in "Hari 3".
        assertEquals("Hari " + day, ((TextView) mActivity.findViewById(R.id.fragment_quran_tv_playlist_day)).getText().toString());
    }

    /**
     * @param day 1-based, as the server gives it
     */
    private static List<String> serverTitles(int day) throws Exception {
        // Keeps only the given day's videos, keyed by sequence; the TreeMap returns their titles
        // in ascending sequence. For example, sequences 2 and 1 give the sequence-1 title first. A
        // repeated sequence keeps the title that came last.
        JSONArray videos = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/video"));
        TreeMap<Integer, String> titles = new TreeMap<>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (video.getInt("day") == day) {
                titles.put(video.getInt("sequence"), video.getJSONObject("title").getString("rendered"));
            }
        }
        return new ArrayList<>(titles.values());
    }

    /**
     * The video rows on screen, the advertisement left out.
     */
    private List<View> videoRows() {
        RecyclerView playlist = (RecyclerView) mActivity.findViewById(R.id.quran_fragment_rv_playlist);
        List<View> rows = new ArrayList<>();
        // The null check returns an empty list while the playlist is not inflated, so waitFor can
        // poll before the screen exists. Only laid-out children are seen.
        for (int i = 0; playlist != null && i < playlist.getChildCount(); i++) {
            // Rows without a title view, such as the advertisement, are skipped, so an index
            // counts video rows only.
            if (playlist.getChildAt(i).findViewById(R.id.cell_video_playlist_tv_video_title) != null) {
                rows.add(playlist.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (View row : videoRows()) {
            titles.add(((TextView) row.findViewById(R.id.cell_video_playlist_tv_video_title)).getText().toString());
        }
        return titles;
    }

    private void tapVideo(int index) {
        // The index counts video rows, not adapter positions.
        videoRows().get(index).findViewById(R.id.cell_video_playlist_ib_play).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int playIcon(int index) {
        ImageButton button = (ImageButton) videoRows().get(index).findViewById(R.id.cell_video_playlist_ib_play);
        // The resource the button's drawable was created from, compared with the play and stop
        // icons.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean watchedMarkShown(int index) {
        return videoRows().get(index).findViewById(R.id.cell_video_playlist_iv_watched).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensOnDayOneWithItsVideosFromTheServer() throws Exception {
        openPlan(1);
        assertTrue(shown(R.id.quran_fragment_vg_calendar));
        assertFalse(shown(R.id.fragment_quran_vg_youtube));
        RecyclerView days = (RecyclerView) mActivity.findViewById(R.id.quran_fragment_rv_calendar);
        // The day strip holds one entry for each of the 30 days of the plan.
        assertEquals(30, days.getAdapter().getItemCount());
    }

    @Test
    public void tappedDayShowsItsVideosAndTheNextOpeningStartsOnIt() throws Exception {
        openPlan(1);
        RecyclerView days = (RecyclerView) mActivity.findViewById(R.id.quran_fragment_rv_calendar);
        // Adapter position 2 is day 3, because positions start at 0 and days at 1.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        final List<String> expected = serverTitles(3);
        waitFor(() -> expected.equals(shownTitles()));
        assertEquals("Hari 3", ((TextView) mActivity.findViewById(R.id.fragment_quran_tv_playlist_day)).getText().toString());

        // A new activity opening on day 3 shows that the tapped day is kept beyond this activity.
        openPlan(3);
    }

    @Test
    public void tappedVideoPlaysInThePlayerAndASecondTapStopsIt() throws Exception {
        openPlan(1);
        DataLayer dataLayer = TagManager.getInstance(mActivity).getDataLayer();
        // Counting the events first lets the loop below look only at the events pushed by this
        // tap.
        int eventsBefore = dataLayer.getPushedEvents().size();
        tapVideo(0);

        assertTrue(shown(R.id.fragment_quran_vg_youtube));
        assertFalse(shown(R.id.quran_fragment_vg_calendar));
        assertEquals(R.drawable.ic_stop, playIcon(0));
        // The player reports the video it has loaded, and the screen passes its id on.
        String youtubeId = QuranPlanController.getSharedInstance(mActivity).getPlaylistForDay(0).getVideos().get(0).getYoutubeVideoID();
        boolean loaded = false;
        for (Map<String, Object> event : dataLayer.getPushedEvents().subList(eventsBefore, dataLayer.getPushedEvents().size())) {
            // Any matching event sets the flag, whatever else was pushed alongside it.
            loaded |= "timingAction".equals(event.get("event")) && youtubeId.equals(event.get("assetId"));
        }
        assertTrue(loaded);

        tapVideo(0);
        assertFalse(shown(R.id.fragment_quran_vg_youtube));
        assertTrue(shown(R.id.quran_fragment_vg_calendar));
        assertEquals(R.drawable.ic_play, playIcon(0));
    }

    @Test
    public void videoStoppedPastEightyPercentIsMarkedWatchedAndOneStoppedEarlierIsNot() throws Exception {
        openPlan(1);
        assertFalse(watchedMarkShown(0));
        // Every video lasts five minutes in the player.
        tapVideo(0);
        // 250 of 300 seconds is about 83%, past the 80% mark, so stopping now marks video 0
        // watched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(250));
        tapVideo(0);
        tapVideo(1);
        // 200 of 300 seconds is about 67%, so video 1 stays unmarked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        tapVideo(1);

        assertTrue(watchedMarkShown(0));
        assertFalse(watchedMarkShown(1));
        QuranPlanController controller = QuranPlanController.getSharedInstance(mActivity);
        assertTrue(controller.hasWatchedVideo(controller.getPlaylistForDay(0).getVideos().get(0)));
        assertFalse(controller.hasWatchedVideo(controller.getPlaylistForDay(0).getVideos().get(1)));
    }

    @Test
    public void leavingAndReturningStopsThePlayingVideoSoItsNextTapPlaysIt() throws Exception {
        openPlan(1);
        tapVideo(0);
        // Pausing and resuming the activity stops the playing video, so its icon returns to play.
        mController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_play, playIcon(0));

        tapVideo(0);
        assertEquals(R.drawable.ic_stop, playIcon(0));
        assertTrue(shown(R.id.fragment_quran_vg_youtube));
    }

    @Test
    public void videosArrivingAfterLeavingAndReturningAreListed() throws Exception {
        // The helper returns the activity it built; the wait checks that videos loading across the
        // pause still reach the list.
        mActivity = AppTestSupport.openFromDrawerAcrossAPause(R.string.title_activity_quran);
        final List<String> expected = serverTitles(1);
        waitFor(() -> expected.equals(shownTitles()));
    }

    @Test
    public void anotherScreenOpenedFromTheDrawerLeavesNoPlayerOfThePlanBehind() throws Exception {
        openPlan(1);
        AppTestSupport.openFromDrawer(mActivity, R.string.menu_about);
        List<String> screens = new ArrayList<>();
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // The fragment manager's list can hold null entries, so they are skipped before the
            // names are compared.
            if (fragment != null) {
                screens.add(fragment.getClass().getSimpleName());
            }
        }
        assertEquals(Arrays.asList("AboutFragment"), screens);
    }

    private static Video video(String youtubeId, int day, int sequence) throws Exception {
        // The title is set to the YouTube id, so each video is told apart by one value. The
        // expected lists below are built with this helper and compared with the controller's
        // videos by equality.
        return new Video(new JSONObject().put("title", new JSONObject().put("rendered", youtubeId))
                .put("youtube_id", youtubeId).put("day", day).put("sequence", sequence));
    }

    @Test
    public void videosGoToTheirDayInSequenceOrderOnceEach() throws Exception {
        QuranPlanController controller = QuranPlanController.getSharedInstance(RuntimeEnvironment.getApplication());
        // The input is out of order and repeats b on day 2 with sequence 2. The result must sort
        // by sequence within each day and keep b only once.
        controller.onSuccess(Arrays.asList(video("b", 2, 2), video("a", 1, 1), video("c", 2, 1),
                video("b", 2, 2), video("z", 30, 1)));

        // Day indexes are 0-based, so day 1 is index 0 and day 30 is index 29.
        assertEquals(Arrays.asList(video("a", 1, 1)), controller.getPlaylistForDay(0).getVideos());
        assertEquals(Arrays.asList(video("c", 2, 1), video("b", 2, 2)), controller.getPlaylistForDay(1).getVideos());
        assertEquals(Arrays.asList(video("z", 30, 1)), controller.getPlaylistForDay(29).getVideos());
        // Days out of the plan are clamped to its first and last day.
        assertSame(controller.getPlaylistForDay(0), controller.getPlaylistForDay(-3));
        // A day index past 29, such as 45, gives back the very same playlist object as day 30.
        assertSame(controller.getPlaylistForDay(29), controller.getPlaylistForDay(45));
    }
}
