/*
 * Robolectric tests of the photo gallery. One starts APTPhotoGalleryActivity and checks the
 * gallery fragment from its layout, which has no photos. TwoPhotos subclasses the gallery to
 * supply two generated bitmaps and captions, so the pages can be checked in a bare
 * FragmentActivity. The last test saves an activity holding a large photo and measures the
 * parcelled state.
 */
package com.melvonix.ui.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class APTPhotoGalleryActivityTest {

  /**
   * The bitmap widths differ by index, 10 for page 0 and 11 for page 1, so each page can be told
   * apart by its drawable's width.
   */
  public static class TwoPhotos extends APTPhotoGalleryFragment {
    @Override public int getPhotoCount() { return 2; }

    @Override public APTPhotoFragment getPhotoFragment(int index) {
      return APTPhotoFragment.newInstance(Bitmap.createBitmap(10 + index, 10, Bitmap.Config.ARGB_8888),
          "Photo " + index);
    }
  }

  @Test public void theActivityHostsTheGalleryFromItsLayout() {
    APTPhotoGalleryActivity activity = Robolectric.setupActivity(APTPhotoGalleryActivity.class);

    Fragment gallery = activity.getSupportFragmentManager().findFragmentById(R.id.apt__fragment_photo_gallery);
    assertSame(APTPhotoGalleryFragment.class, gallery.getClass());
    // The fragment's root view is the ViewPager, and the plain gallery supplies no photos.
    assertEquals(0, ((ViewPager) gallery.getView()).getAdapter().getCount());
  }

  @Test public void eachPageShowsItsPhotoAndCaption() {
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    TwoPhotos gallery = new TwoPhotos();
    // commitNow builds the fragment's views before returning, so the pager can be found on the
    // next line.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.apt__vp_photo_gallery);

    // No smooth scroll; idling the looper then lets the pager settle so the gallery reports index
    // 1.
    pager.setCurrentItem(1, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, gallery.getCurrentIndex());
    // A sorted set makes the check independent of the order of the pager's children; with
    // ViewPager's default offscreen limit of 1, both pages are attached.
    Set<String> pages = new TreeSet<>();
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      ImageView photo = page.findViewById(R.id.apt__iv_photo);
      pages.add(((TextView) page.findViewById(R.id.apt__tv_caption)).getText() + " "
          + photo.getDrawable().getIntrinsicWidth());
    }
    // Each entry is the caption and the drawable's width, for example "Photo 1 11" for index 1.
    assertEquals("[Photo 0 10, Photo 1 11]", pages.toString());
    // The pages belong to the gallery, not to the activity.
    assertEquals(Collections.singletonList(gallery), activity.getSupportFragmentManager().getFragments());
  }

  @Test public void aLargePhotoStaysOutOfTheSavedState() {
    ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    // 1000 x 1000 pixels at 4 bytes each in ARGB_8888 is 4,000,000 bytes, so the bitmap cannot be
    // in a state that stays under 100,000 bytes.
    controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
        APTPhotoFragment.newInstance(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888))).commitNow();

    Bundle state = new Bundle();
    controller.saveInstanceState(state);
    Parcel parcel = Parcel.obtain();
    // The bundle is written to a parcel so that dataSize gives its real byte size; the assert
    // message shows that size on failure.
    state.writeToParcel(parcel, 0);
    // Far under the binder's transaction limit of 1 MB.
    assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 100000);
  }
}
