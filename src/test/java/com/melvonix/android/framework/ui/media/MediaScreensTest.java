package com.melvonix.android.framework.ui.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.model.MediaContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

  private static final String LINK = "https://video.example/khutbah.mp4";
  static final List<Object> events = new ArrayList<>();

  public static class Listener implements NetworkVideoFragment.OnVideoListener {
    @Override public void onVideoFinishedPlaying() { events.add("finished"); }
    @Override public void onVideoSelectedToPlay(String videoUrl) { events.add("play " + videoUrl); }
  }

  /** The library's caller supplies the concrete content. */
  static class Media extends MediaContent {
    Media(ContentType type, String url) {
      setType(type);
      setUrl(url);
    }

    @Override public JSONObject toJson() { return new JSONObject(); }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }
  }

  private Activity activity;

  private ShadowVideoView startVideo(boolean controls) {
    events.clear();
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

  @Test public void videoWithControlsPlaysOnceReady() throws Exception {
    ShadowVideoView video = startVideo(true);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(60000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(LINK);
    player.prepare();

    assertNotNull(((NetworkVideoActivity) activity).getSupportActionBar());
    assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.video_tint).getVisibility());
    video.getOnPreparedListener().onPrepared(player);
    assertTrue(player.isPlaying());
  }

  @Test public void videoWithoutControlsHandsTheLinkOnFromItsPlayButton() {
    ShadowVideoView video = startVideo(false);

    activity.findViewById(R.id.play_button).performClick();
    video.getOnCompletionListener().onCompletion(null);
    assertEquals(Arrays.asList("play " + LINK, "finished"), events);

    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  private ViewPager showPager(List<Media> contents, MediaPagerConfig config) {
    FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
    NetworkMediaPagerFragment fragment = NetworkMediaPagerFragment.newInstance(new ArrayList<>(contents));
    fragment.setMediaPagerConfig(config);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    activity = host;
    return (ViewPager) host.findViewById(R.id.photosViewPager);
  }

  @Test public void pagerShowsImagesWithTheirBannerAndVideosWithAPlayButton() {
    events.clear();
    Media image = new Media(MediaContent.ContentType.IMAGE, "");
    ColorDrawable green = new ColorDrawable(0xFF1B7F5B);
    image.setDrawableImageToDisplay(green);
    MediaPagerConfig config = new MediaPagerConfig()
        .setBannerDetails(Arrays.asList("Masjid Negara", ""), null, R.color.colorPrimary)
        .setPagerIndicatorPosition(MediaPagerConfig.PagerIndicatorPosition.BOTTOM)
        .setListeners(new Listener(), events::add);

    ViewPager pager = showPager(Arrays.asList(image, new Media(MediaContent.ContentType.VIDEO, LINK)), config);
    View page = pager.getChildAt(0);
    assertSame(green, ((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    assertEquals("Masjid Negara", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
    assertEquals(View.GONE, page.findViewById(R.id.subtitleTextView).getVisibility());
    View indicator = activity.findViewById(R.id.pageIndicator);
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity);
    page.performClick();
    pager.getChildAt(1).findViewById(R.id.play_button).performClick();
    assertEquals(Arrays.asList(image, "play " + LINK), events);
  }

  @Test public void pagerScrollsByItselfOrHidesWhenEmpty() {
    List<Media> images = new ArrayList<>();
    for (int i = 0; i < 3; i++) images.add(new Media(MediaContent.ContentType.IMAGE, ""));
    ViewPager pager = showPager(images, new MediaPagerConfig().setAutoScroll(true).setAutoScrollInterval(1000));
    assertEquals(0, pager.getCurrentItem());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(1, pager.getCurrentItem());

    pager = showPager(new ArrayList<Media>(), new MediaPagerConfig());
    assertEquals(View.GONE, pager.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.pageIndicator).getVisibility());
  }
}
