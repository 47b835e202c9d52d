/*
 * Robolectric tests cover the network video screen and the media pager fragment. Video tests
 * launch NetworkVideoActivity with an intent carrying the link, a Listener and a media-controls
 * flag. Listener holds no state and writes into the static events list, so the test sees every
 * event whichever Listener instance the screen calls. Pager tests host NetworkMediaPagerFragment
 * in a plain FragmentActivity, set its MediaPagerConfig before committing, and move the main
 * looper's clock forward to drive auto-scroll.
 */
package com.melvonix.android.framework.ui.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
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
import org.robolectric.android.controller.ActivityController;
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

  /**
   * Expected to reach the VideoView unchanged as its URI.
   */
  private static final String LINK = "https://video.example/khutbah.mp4";
  static final List<Object> events = new ArrayList<>();

  public static class Listener implements NetworkVideoFragment.OnVideoListener {
    @Override public void onVideoFinishedPlaying() { events.add("finished"); }
    @Override public void onVideoSelectedToPlay(String videoUrl) { events.add("play " + videoUrl); }
  }

  /** The library's caller supplies the concrete content. */
  static class Media extends MediaContent {
    /**
     * Content is described by type and URL only; the JSON and parcel methods carry no data.
     */
    Media(ContentType type, String url) {
      setType(type);
      setUrl(url);
    }

    @Override public JSONObject toJson() { return new JSONObject(); }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }
  }

  private Activity activity;

  /**
   * When recreated is true, the activity under test is the one rebuilt from saved state after
   * setup. Both paths check that the VideoView got LINK as its URI.
   */
  private ShadowVideoView startVideo(boolean controls, boolean recreated) {
    // Events left over from an earlier test would break the exact-list assertions.
    events.clear();
    NetworkVideoActivity.Companion names = NetworkVideoActivity.Companion;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkVideoActivity.class)
        .putExtra(names.getARG_LINK(), LINK)
        .putExtra(names.getARG_LISTENER(), new Listener())
        .putExtra(names.getARG_MEDIA_CONTROLS(), controls);
    ActivityController<NetworkVideoActivity> controller = Robolectric.buildActivity(NetworkVideoActivity.class, intent).setup();
    activity = (recreated ? controller.recreate() : controller).get();
    ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
    assertEquals(LINK, video.getVideoURIString());
    return video;
  }

  @Test public void videoWithControlsPlaysOnceReady() throws Exception {
    ShadowVideoView video = startVideo(true, false);
    // ShadowMediaPlayer needs media info registered for a data source before prepare will succeed.
    // The values given are a 60000 ms duration and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(60000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(LINK);
    player.prepare();

    assertNotNull(((NetworkVideoActivity) activity).getSupportActionBar());
    assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.video_tint).getVisibility());
    // The prepared listener is called directly with a prepared player, and playing afterwards
    // shows that the activity started it.
    video.getOnPreparedListener().onPrepared(player);
    assertTrue(player.isPlaying());
  }

  @Test public void videoWithoutControlsHandsTheLinkOnFromItsPlayButton() {
    ShadowVideoView video = startVideo(false, false);

    // Without controls, the play button passes the link to onVideoSelectedToPlay instead of
    // playing it. The completion callback then reports "finished", in that order.
    activity.findViewById(R.id.play_button).performClick();
    video.getOnCompletionListener().onCompletion(null);
    assertEquals(Arrays.asList("play " + LINK, "finished"), events);

    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test public void videoScreenKeepsOnePlayerWithItsListenerWhenRecreated() {
    startVideo(false, true);

    // After recreation there is still one fragment, and the play button still reaches the listener
    // from the intent.
    assertEquals(1, ((NetworkVideoActivity) activity).getSupportFragmentManager().getFragments().size());
    activity.findViewById(R.id.play_button).performClick();
    assertEquals(Arrays.asList("play " + LINK), events);
  }

  /**
   * Kept so later steps can recreate the host activity or push new contents into the same
   * fragment.
   */
  private ActivityController<FragmentActivity> host;
  private NetworkMediaPagerFragment fragment;

  /**
   * Each call builds a new host and replaces the activity and fragment fields. The config is set
   * before commitNow adds the fragment synchronously.
   */
  private ViewPager showPager(List<Media> contents, MediaPagerConfig config) {
    host = Robolectric.buildActivity(FragmentActivity.class).setup();
    activity = host.get();
    fragment = NetworkMediaPagerFragment.newInstance(new ArrayList<>(contents));
    fragment.setMediaPagerConfig(config);
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return pager();
  }

  /**
   * Reads through the activity field, so it still works after the host has been recreated.
   */
  private ViewPager pager() {
    shadowOf(Looper.getMainLooper()).idle();
    return (ViewPager) activity.findViewById(R.id.photosViewPager);
  }

  /**
   * The URL is empty and a ColorDrawable is the image, so a page can be identified by its colour.
   */
  private static Media image(int color) {
    Media image = new Media(MediaContent.ContentType.IMAGE, "");
    image.setDrawableImageToDisplay(new ColorDrawable(color));
    return image;
  }

  /**
   * The cast shows the pager's pages are fragments. The fragment's view must already exist, so the
   * page has to have been built by the pager.
   */
  private static int colorOfPage(ViewPager pager, int position) {
    View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    return ((ColorDrawable) ((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getColor();
  }

  @Test public void pagerShowsImagesWithTheirBannerAndVideosWithAPlayButton() {
    events.clear();
    Media image = new Media(MediaContent.ContentType.IMAGE, "");
    ColorDrawable green = new ColorDrawable(0xFF1B7F5B);
    image.setDrawableImageToDisplay(green);
    // The banner gets "Masjid Negara" as title and an empty subtitle, which ends up hidden. The
    // second listener receives the tapped content object.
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
    // Tapping the image page records the image object itself, and the video page's play button
    // records "play " plus the link.
    page.performClick();
    pager.getChildAt(1).findViewById(R.id.play_button).performClick();
    assertEquals(Arrays.asList(image, "play " + LINK), events);
  }

  @Test public void pagerScrollsByItselfOrHidesWhenEmpty() {
    List<Media> images = new ArrayList<>();
    for (int i = 0; i < 3; i++) images.add(new Media(MediaContent.ContentType.IMAGE, ""));
    // Auto-scroll with a 1000 ms interval moves from page 0 to page 1 after one interval.
    ViewPager pager = showPager(images, new MediaPagerConfig().setAutoScroll(true).setAutoScrollInterval(1000));
    assertEquals(0, pager.getCurrentItem());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(1, pager.getCurrentItem());

    // A view built again from the back stack scrolls one page a step, as the first did.
    host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
        .addToBackStack(null).commit();
    // commit only schedules the replace, so it is executed here before the back stack is popped,
    // rebuilding the fragment's view.
    host.get().getSupportFragmentManager().executePendingTransactions();
    host.get().getSupportFragmentManager().popBackStackImmediate();
    pager = pager();
    // The page is read after the rebuild, so the test does not assume whether the position was
    // kept or reset.
    int page = pager.getCurrentItem();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(page + 1, pager.getCurrentItem());

    // selectedIndex 2 opens the pager on the third page.
    assertEquals(2, showPager(images, new MediaPagerConfig().setSelectedIndex(2)).getCurrentItem());

    pager = showPager(new ArrayList<Media>(), new MediaPagerConfig());
    // With no contents, both the pager and the page indicator are set to GONE.
    assertEquals(View.GONE, pager.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.pageIndicator).getVisibility());
    // Contents that come later are shown, and new ones replace the pages already built.
    fragment.updateContents(Arrays.asList(image(0xFF00FF00), image(0xFF0000FF)));
    pager = pager();
    assertEquals(View.VISIBLE, pager.getVisibility());
    assertEquals(0xFF00FF00, colorOfPage(pager, 0));
    // A one-item list replaces the two earlier pages, so page 0 now shows red.
    fragment.updateContents(Arrays.asList(image(0xFFFF0000)));
    assertEquals(0xFFFF0000, colorOfPage(pager(), 0));
  }

  @Test public void pagerComesBackWithTheDefaultConfigWhenRecreated() {
    showPager(Arrays.asList(image(0xFF00FF00)), new MediaPagerConfig().setAutoScroll(true));
    // The new instance was never given the auto-scroll config, yet page 0 still shows the green
    // image, so the contents survive recreation.
    activity = host.recreate().get();

    assertEquals(0xFF00FF00, colorOfPage(pager(), 0));
  }
}
