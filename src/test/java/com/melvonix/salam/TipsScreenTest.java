/*
 * Robolectric tests that open the tips screen in MainActivity and check it against the tip JSON
 * that AppTestSupport.get returns for the tips path, which setUp loads after resetting
 * AppTestSupport. openTips marks the tutorial as seen, starts the activity, picks the tips entry
 * from the drawer and waits for the list to fill. rows turns the list into strings the tests can
 * compare: a tip's title, or "ad". rows sees only the children the RecyclerView has laid out, so
 * the whole list must fit on the tall screen set in @Config. The last test goes on from a tapped
 * tip into its photo pager.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvonix.salam.ui.tip.TipPhotosFragment;
import com.melvonix.ui.photo.APTPhotoFragment;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips screen: the list from the server with its ad row, and each tip's photo gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TipsScreenTest {

    private JSONArray mTips;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // The expected data for every test: an array of tip objects, each with title.rendered and
        // s3.image_urls.
        mTips = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/tip"));
    }

    private static MainActivity openTips() throws Exception {
        AppTestSupport.tutorialSeen();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openFromDrawer(activity, R.string.activity_title_tip);
        waitFor(() -> rows(activity).size() > 1);
        return activity;
    }

    /**
     * @return The list's rows as shown: each tip's title, "ad" for the advertisement row.
     */
    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tips_rv);
        // A missing list gives an empty result, not an exception, so waitFor can keep polling
        // until the view exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.cell_tip_tv_title);
            // Any row without a title view counts as the ad row.
            rows.add(title != null ? title.getText().toString() : "ad");
        }
        return rows;
    }

    @Test
    public void listShowsTheTipsFromTheServerWithTheAdRowInTheMiddle() throws Exception {
        MainActivity activity = openTips();

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < mTips.length(); i++) {
            expected.add(mTips.getJSONObject(i).getJSONObject("title").getString("rendered"));
        }
        // Integer division puts the ad in the middle: with 5 tips it goes in at index 2, giving
        // tip0, tip1, ad, tip2, tip3, tip4; with 4 tips it also lands at index 2.
        expected.add(mTips.length() / 2, "ad");
        assertEquals(expected, rows(activity));
        // Opening from the drawer must also set the activity title.
        assertEquals(activity.getString(R.string.activity_title_tip), activity.getTitle().toString());
    }

    @Test
    public void tipsArrivingAfterTheAppIsLeftAndResumedAreListed() throws Exception {
        final MainActivity activity = AppTestSupport.openFromDrawerAcrossAPause(R.string.activity_title_tip);
        // The wait is the whole check: the list must come to hold every tip plus the one ad row.
        waitFor(() -> rows(activity).size() == mTips.length() + 1);
    }

    @Test
    public void tappingATipOpensItsGalleryAndSwipingShowsTheNextCaption() throws Exception {
        final MainActivity activity = openTips();
        ((RecyclerView) activity.findViewById(R.id.tips_rv)).getChildAt(0).performClick();
        // Runs the main looper's pending work so that the click's effects, such as the fragment
        // swap, are done before the asserts.
        shadowOf(getMainLooper()).idle();

        assertEquals(TipPhotosFragment.class, activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main_layout_content).getClass());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.apt__vp_photo_gallery);
        // The gallery must have one page per entry in the first tip's s3.image_urls.
        JSONArray photos = mTips.getJSONObject(0).getJSONObject("s3").getJSONArray("image_urls");
        assertEquals(photos.length(), pager.getAdapter().getCount());
        final APTPhotoFragment first = page(pager);
        // The caption takes a 1-based position and the count, so the first page passes 1 and
        // photos.length().
        assertEquals(activity.getString(R.string.tip_photo_caption, 1, photos.length()),
                first.getCaptionTextView().getText().toString());

        // The photo shown is the one the view is tagged with: the first photo's URL.
        waitFor(() -> first.getPhotoImageView().getDrawable() instanceof IBitmapDrawable);
        assertEquals(photos.getJSONObject(0).getString("large"), first.getPhotoImageView().getTag());
        assertEquals(256, ((IBitmapDrawable) first.getPhotoImageView().getDrawable()).getBitmap().getWidth());

        // A smooth scroll is posted, so the looper is idled again before the second page's caption
        // is read, which must now show position 2.
        pager.setCurrentItem(1, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_photo_caption, 2, photos.length()),
                page(pager).getCaptionTextView().getText().toString());
    }

    private static APTPhotoFragment page(ViewPager pager) {
        // Asks the adapter for the item at the current position; the cast means each page must be
        // an APTPhotoFragment.
        return (APTPhotoFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
}
