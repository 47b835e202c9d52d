package com.melvonix.android.framework.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.melvonix.android.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkVideoActivityTest {

  private static final String LINK = "https://video.example/khutbah.mp4";
  static final List<String> calls = new ArrayList<>();

  public static class Listener implements NetworkVideoFragment.OnVideoListener {
    @Override public void onVideoFinishedPlaying() { calls.add("finished"); }
    @Override public void onVideoSelectedToPlay(String videoUrl) { calls.add("play " + videoUrl); }
  }

  private NetworkVideoActivity activity;

  @Before public void clearCalls() {
    calls.clear();
  }

  private ShadowVideoView start(boolean controls) {
    NetworkVideoActivity.Companion names = NetworkVideoActivity.Companion;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkVideoActivity.class)
        .putExtra(names.getARG_LINK(), LINK)
        .putExtra(names.getARG_LISTENER(), new Listener())
        .putExtra(names.getARG_MEDIA_CONTROLS(), controls);
    activity = Robolectric.buildActivity(NetworkVideoActivity.class, intent).setup().get();
    ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
    assertEquals(LINK, video.getVideoURIString());
    return video;
  }

  private int visibility(int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test public void withControlsItPlaysOnceReady() throws Exception {
    ShadowVideoView video = start(true);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(60000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(LINK);
    player.prepare();

    assertNotNull(activity.getSupportActionBar());
    assertEquals(View.GONE, visibility(R.id.play_button));
    assertEquals(View.GONE, visibility(R.id.video_tint));
    video.getOnPreparedListener().onPrepared(player);
    assertTrue(player.isPlaying());
  }

  @Test public void withoutControlsThePlayButtonHandsTheLinkOn() {
    ShadowVideoView video = start(false);

    assertEquals(View.VISIBLE, visibility(R.id.play_button));
    activity.findViewById(R.id.play_button).performClick();
    video.getOnCompletionListener().onCompletion(null);
    assertEquals(Arrays.asList("play " + LINK, "finished"), calls);

    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }
}
