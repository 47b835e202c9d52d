/*
 * Drives the tasbih counter screen of MainActivity under Robolectric. Taps raise a total and a
 * round label that runs to 33 and starts over. Every 33rd tap vibrates for 500 ms and plays a
 * count sound unless muted, a reset asks for confirmation first, and the count outlives the
 * fragment. Each dhikr page plays its own recitation. setUp records every MediaPlayer created and
 * opens the tasbih from the drawer. Sound, vibration and ring drawing are checked through
 * Robolectric shadows.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.salam.controller.TasbihController;
import com.melvonix.salam.controller.TasbihController.AudioOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tasbih counter: taps, the 33-step ring, vibration and sound, reset and the dhikr pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TasbihScreenTest {

    /**
     * Holds every player created during the test, in creation order, so tests can count them and
     * inspect the first and later ones.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // Each data source reports a 400 ms duration and no preparation delay, so shadow players
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppTestSupport.tutorialSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTasbih();
    }

    /**
     * Picks the tasbih item in the drawer, which puts a new TasbihFragment on screen.
     */
    private void openTasbih() {
        AppTestSupport.openFromDrawer(activity, R.string.menu_tasbih);
    }

    /**
     * Each pass is one click on the counter button, so zero clicks nothing.
     */
    private void tap(int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.fragment_tasbih_btn_tasbih).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertCount(String total, String round) {
        assertEquals(total, text(R.id.fragment_tasbih_tv_total));
        assertEquals(round, text(R.id.fragment_tasbih_tv_progress));
    }

    /**
     * Returns the resource ID the drawable was created from, which shows which icon or background
     * is on screen.
     */
    private int shownImage(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Builds the android.resource URI for a raw resource, the form compared against each player's
     * data source.
     */
    private DataSource resource(int id) {
        return DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + id));
    }

    @Test
    public void tapsRaiseTheTotalAndTheRoundLabel() {
        assertCount("0", "0/33");
        tap(2);
        assertCount("2", "2/33");
        // No vibration happens before the 33rd tap.
        assertEquals(0, vibrator().getMilliseconds());
    }

    @Test
    public void the33rdTapVibratesAndPlaysTheCountSound() {
        assertEquals(R.drawable.ic_sound_on, shownImage(R.id.fragment_tasbih_btn_sound));
        tap(33);
        assertCount("33", "33/33");
        assertEquals(500, vibrator().getMilliseconds());
        assertEquals(1, players.size());
        // Exactly one player must exist, on the tasbih_count sound, and already be playing.
        assertEquals(resource(R.raw.tasbih_count), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aCountSoundThatFailsToLoadLeavesThe33rdTapSilent() {
        // Any player given this source throws IOException when loading it; the count and the
        // vibration must still happen.
        ShadowMediaPlayer.addException(resource(R.raw.tasbih_count), new IOException("unreadable"));
        tap(33);
        assertCount("33", "33/33");
        assertEquals(500, vibrator().getMilliseconds());
    }

    @Test
    public void withSoundOffThe33rdTapOnlyVibrates() {
        activity.findViewById(R.id.fragment_tasbih_btn_sound).performClick();
        assertEquals(R.drawable.ic_sound_mute, shownImage(R.id.fragment_tasbih_btn_sound));
        tap(33);
        assertEquals(500, vibrator().getMilliseconds());
        // With sound muted, the 33rd tap creates no player at all.
        assertEquals(0, players.size());
    }

    @Test
    public void theCountSurvivesANewFragment() {
        tap(5);
        // Opening the tasbih again puts a new fragment on screen, which must show the earlier
        // count and continue from it.
        openTasbih();
        assertCount("5", "5/33");
        tap(1);
        assertCount("6", "6/33");
    }

    @Test
    public void resetAsksThenSetsTheCountTo0() {
        tap(3);
        activity.findViewById(R.id.fragment_tasbih_btn_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertCount("3", "3/33");

        activity.findViewById(R.id.fragment_tasbih_btn_reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tasbih_reset_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button sets the count to 0, and counting then starts over from 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertCount("0", "0/33");
        tap(1);
        assertCount("1", "1/33");
    }

    @Test
    public void afterAResetTheSameControllerCountsFrom1() {
        TasbihController controller = new TasbihController(activity);
        controller.getTotalCount();
        controller.incrementTotalCount();
        controller.incrementTotalCount();
        // reset clears the count this controller holds, so the next increment reads 1 rather than
        // 3.
        controller.reset();
        controller.incrementTotalCount();
        assertEquals(1, controller.getTotalCount());
    }

    @Test
    public void swipingChangesTheBackgroundAndTappingAPagePlaysItsRecitation() {
        ((ViewPager) activity.findViewById(R.id.fragment_tasbih_vp_type)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.bg_tasbih_3, shownImage(R.id.fragment_tasbih_iv_audio_background));

        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.fragment_tasbih_vp_type);
        // The page is found by its Jawi text rather than by child position, and its
        // transliteration is checked before it is clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            TextView jawi = (TextView) page.findViewById(R.id.fragment_audio_option_tv_jawi);
            if (AudioOption.LAA_ILAHA_ILLALLAH.getJawiString().equals(jawi.getText().toString())) {
                assertEquals("Laa Ilaha Illallah", ((TextView) page.findViewById(R.id.fragment_audio_option_tv_transliteration)).getText().toString());
                page.performClick();
            }
        }
        assertEquals(1, players.size());
        assertEquals(resource(R.raw.tasbih_lailla), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aRecitationTappedAgainReleasesTheEarlierPlayerAndLeavingReleasesTheLast() {
        View page = ((ViewGroup) activity.findViewById(R.id.fragment_tasbih_vp_type)).getChildAt(0);
        // After two clicks on one page, the first player must be released (END) and the second
        // must be playing. Leaving for About then releases the second.
        page.performClick();
        page.performClick();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        AppTestSupport.openFromDrawer(activity, R.string.menu_about);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /**
     * The round label, the ring and the vibration at and around the multiples of 33.
     */
    @Test
    public void countAndStepArithmeticAtAndAroundMultiplesOf33() {
        // Parallel tables per step hold the running count, the expected label and the ring sweep
        // in degrees. For example, at 34 the label is 1/33 and the sweep 360/33, about 10.91; at
        // 66 the label is 33/33 and the sweep a full 360.
        String[] labels = {"0/33", "32/33", "33/33", "1/33", "32/33", "33/33", "1/33"};
        int[] counts = {0, 32, 33, 34, 65, 66, 67};
        float[] sweeps = {0, 360f * 32 / 33, 360, 360f / 33, 360f * 32 / 33, 360, 360f / 33};
        for (int i = 0; i < counts.length; i++) {
            // Clears the recorded vibration so each step sees only its own.
            ShadowVibrator.reset();
            // Taps only the difference from the previous count, for example 34 - 33 = 1 tap.
            tap(counts[i] - (i == 0 ? 0 : counts[i - 1]));
            assertCount(String.valueOf(counts[i]), labels[i]);
            // Only reaching 33 or 66 vibrates.
            assertEquals(counts[i] == 33 || counts[i] == 66 ? 500 : 0, vibrator().getMilliseconds());

            // A fresh canvas each step makes arc 0 the one drawn now. The legacy graphics mode set
            // on the class lets the shadow canvas record arcs.
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            activity.findViewById(R.id.fragment_tasbih_progress).draw(canvas);
            assertEquals(sweeps[i], shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01f);
        }
    }
}
