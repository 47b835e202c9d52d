/*
 * Runs a walkthrough in a ViewPager, with indicator dots and a Done button that shows only on the
 * last page. Page content comes from parallel resource arrays indexed by position, and
 * mTotalScreens, set from the title array's length, drives the adapter count, the number of dots
 * and every loop. Page-change callbacks update the dots, the button and the popups of the
 * fragments, which the inner adapter caches in a position map. onResume marks the tutorial as
 * shown in the default shared preferences, which isFirstLaunch reads.
 */
package com.melvonix.salam.ui.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvonix.salam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "TutorialActivity";

    private static final String FIRST_LAUNCH_KEY = "TutorialActivityFirstLaunch";

    private ViewPager mViewPager;
    private TutorialPagerAdapter mPagerAdapter;

    private ViewGroup mIndicatorsViewGroup;
    private Button mDoneButton;

    /**
     * Last selected page; onResume moves the pager back to it.
     */
    private int mCurrentPosition = 0;

    /**
     * Must not exceed the array lengths or the number of dots, because getItem and onPageSelected
     * index them with positions below this value.
     */
    private int mTotalScreens = 0;
    /**
     * Position-to-fragment cache shared with the inner adapter; the page callbacks reach fragments
     * through getItem, which reads this map.
     */
    private final Map<Integer, TutorialScreenFragment> mFragmentsMap = new HashMap<>();

    // Data
    private int[] mScreenTitles = new int[] {
        R.string.tutorial_title_1,
        R.string.tutorial_title_2,
        R.string.tutorial_title_3,
        R.string.tutorial_title_4,
        R.string.tutorial_title_5
    };
    /**
     * Parallel arrays: entry i of each describes page i, so all must be as long as mScreenTitles.
     */
    private int[] mScreenSubtitles = new int[] {
        R.string.tutorial_subtitle_1,
        R.string.tutorial_subtitle_2,
        R.string.tutorial_subtitle_3,
        R.string.tutorial_subtitle_4,
        R.string.tutorial_subtitle_5
    };
    private int[] mScreenContentDrawables = new int[] {
        R.drawable.walkthrough_1,
        R.drawable.walkthrough_2,
        R.drawable.walkthrough_3,
        R.drawable.walkthrough_4,
        R.drawable.walkthrough_5
    };
    /**
     * Zero marks a page with no popup; only pages 0 and 4 have one, matching the popup origins set
     * in getItem.
     */
    private int[] mPopupDrawables = new int[] {
        R.drawable.walkthrough_1_popup,
        0,
        0,
        0,
        R.drawable.walkthrough_5_popup
    };

    // Page Indicator
    private final List<ImageView> mPageIndicators = new ArrayList<>();


    /**
     * True when the key was never stored, otherwise the stored value, which onResume sets to
     * false; so this stays true until the tutorial has been resumed once.
     */
    public static boolean isFirstLaunch(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Boolean firstLaunch = true;
        if (prefs.contains(FIRST_LAUNCH_KEY)) {
            firstLaunch = prefs.getBoolean(FIRST_LAUNCH_KEY, false);
        }

        Log.d("***", "First launch = " + firstLaunch);

        return firstLaunch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mViewPager = (ViewPager) findViewById(R.id.activity_tutorial_viewpager);
        mIndicatorsViewGroup = (ViewGroup) findViewById(R.id.activity_tutorial_vg_indicators);

        mDoneButton = (Button) findViewById(R.id.activity_tutorial_btn_done);

        // Runs before the adapter exists, so setTotalScreens skips its notifyDataSetChanged branch
        // here.
        setTotalScreens(mScreenTitles.length);

        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        // Indicator Dots
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5,5,5,5);
        for (int i = 0; i < mTotalScreens; i++) {
            final ImageView indicatorImage = new ImageView(getApplicationContext());
            indicatorImage.setBackgroundResource(R.drawable.ring_gray);
            // The first dot starts white to match page 0, as no onPageSelected call is made for
            // the initial page.
            if (i == 0) {
                indicatorImage.setBackgroundResource(R.drawable.ring_white);
            }
            mPageIndicators.add(indicatorImage);
            mIndicatorsViewGroup.addView(indicatorImage, params);
        }

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only closes the screen; the preference has already been written in
                // onResume.
                finish();
                Log.d(TAG, "onClick: Clicked on Mula");

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewPager.setCurrentItem(mCurrentPosition);

        // Save to the shared preferences that the tutorial has been shown.
        Log.d(TAG, "onResume: Tutorial activity Saving to preferences");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_LAUNCH_KEY, false);
        // commit writes synchronously, and this runs on every resume, not only the first.
        editor.commit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public int getTotalScreens() {
        return mTotalScreens;
    }

    public void setTotalScreens(int totalScreens) {
        mTotalScreens = totalScreens;
        // Once the adapter exists, it is told to re-read the page count.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Stored before the loop because the loop compares each index with this field.
        mCurrentPosition = position;

        // Show popup animation only when this selected
        TutorialScreenFragment fragment = (TutorialScreenFragment) mPagerAdapter.getItem(position);
        fragment.animatePopUp();

        // Check off the right pager indicator
        for (int i = 0; i < mTotalScreens; i++) {
            ImageView indicatorImageView = mPageIndicators.get(i);
            if (i == mCurrentPosition) {
                indicatorImageView.setBackgroundResource(R.drawable.ring_white);
            } else {
                indicatorImageView.setBackgroundResource(R.drawable.ring_gray);
            }
        }


        // Only the last page shows Done; with 5 screens, that is position 4.
        if (position + 1 == mTotalScreens) {
            // Last screen -> show finish / Done button
            mDoneButton.setVisibility(View.VISIBLE);
        } else {
            mDoneButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While a swipe settles, popups on every page except mCurrentPosition are hidden so that
        // they can animate again when selected.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            for (int i = 0; i < mTotalScreens; i++) {
                if (i != mCurrentPosition) {
                    // getItem builds and caches a fragment for any position not yet in the map, so
                    // this loop can create fragments for pages not yet shown.
                    TutorialScreenFragment fragment = (TutorialScreenFragment) mPagerAdapter.getItem(i);
                    fragment.hidePopup();
                }
            }
        }
    }


    /**
     * Caches one fragment per position in mFragmentsMap, so the activity can reach the same
     * instances for popup animation. The pager's own fragments go there too, as after a
     * recreation they are restored rather than built by getItem.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialScreenFragment fragment;
            // A fragment is built only for a position with no cached entry; later calls return the
            // same instance.
            if (mFragmentsMap.get(position) == null) {
                String title = getString(mScreenTitles[position]);
                String subtitle = getString(mScreenSubtitles[position]);

                // Positions other than 0 and 4 keep a null origin, matching the zero entries in
                // mPopupDrawables.
                PointF popupOrigin = null;
                // Current popup origins are hardcoded
                if (position == 0) {
                    popupOrigin = new PointF(0.5f, 0.3f);
                } else if (position == 4) {
                    popupOrigin = new PointF(0.5f, 0.35f);
                }

                fragment = TutorialScreenFragment.newInstance(
                        title,
                        subtitle,
                        mScreenContentDrawables[position],
                        mPopupDrawables[position],
                        popupOrigin);

                mFragmentsMap.put(position, fragment);
            } else {
                fragment = mFragmentsMap.get(position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // The cast expects every page fragment to be a TutorialScreenFragment; this put
            // replaces any entry getItem made with the fragment the pager actually holds.
            mFragmentsMap.put(position, (TutorialScreenFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows mTotalScreens, and setTotalScreens notifies the adapter when it
            // changes.
            return mTotalScreens;
        }
    }
}
