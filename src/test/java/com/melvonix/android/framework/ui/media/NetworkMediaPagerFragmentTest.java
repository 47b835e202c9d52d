package com.melvonix.android.framework.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.model.MediaContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMediaPagerFragmentTest {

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

  private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
  private final List<Object> events = new ArrayList<>();

  private ViewPager show(List<Media> contents, MediaPagerConfig config) {
    NetworkMediaPagerFragment fragment = NetworkMediaPagerFragment.newInstance(new ArrayList<>(contents));
    fragment.setMediaPagerConfig(config);
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    return (ViewPager) fragment.getView().findViewById(R.id.photosViewPager);
  }

  @Test public void pagesShowImagesWithTheirBannerAndVideosWithAPlayButton() {
    Media image = new Media(MediaContent.ContentType.IMAGE, "");
    ColorDrawable green = new ColorDrawable(0xFF1B7F5B);
    image.setDrawableImageToDisplay(green);
    Media video = new Media(MediaContent.ContentType.VIDEO, "https://video.example/1.mp4");
    MediaPagerConfig config = new MediaPagerConfig()
        .setBannerDetails(Arrays.asList("Masjid Negara", ""), null, R.color.colorPrimary)
        .setPagerIndicatorPosition(MediaPagerConfig.PagerIndicatorPosition.BOTTOM)
        .setListeners(new NetworkVideoActivityTest.Listener(), events::add);

    ViewPager pager = show(Arrays.asList(image, video), config);
    assertEquals(2, pager.getAdapter().getCount());
    View page = pager.getChildAt(0);
    assertSame(green, ((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    assertEquals("Masjid Negara", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
    assertEquals(View.GONE, page.findViewById(R.id.subtitleTextView).getVisibility());
    page.performClick();
    assertEquals(Arrays.asList(image), events);
    View indicator = ((View) pager.getParent()).findViewById(R.id.pageIndicator);
    assertEquals(android.view.Gravity.BOTTOM, ((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity);

    NetworkVideoActivityTest.calls.clear();
    pager.setCurrentItem(1, false);
    shadowOf(Looper.getMainLooper()).idle();
    pager.getChildAt(1).findViewById(R.id.play_button).performClick();
    assertEquals(Arrays.asList("play https://video.example/1.mp4"), NetworkVideoActivityTest.calls);
  }

  @Test public void autoScrollAdvancesThePages() {
    List<Media> images = new ArrayList<>();
    for (int i = 0; i < 3; i++) images.add(new Media(MediaContent.ContentType.IMAGE, ""));
    ViewPager pager = show(images, new MediaPagerConfig().setAutoScroll(true).setAutoScrollInterval(1000));

    assertEquals(0, pager.getCurrentItem());
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    assertEquals(1, pager.getCurrentItem());
  }

  @Test public void withNoContentsThePagerAndIndicatorHide() {
    ViewPager pager = show(new ArrayList<Media>(), new MediaPagerConfig());

    assertEquals(View.GONE, pager.getVisibility());
    assertEquals(View.GONE, ((View) pager.getParent()).findViewById(R.id.pageIndicator).getVisibility());
  }
}
