package com.melvonix.android.framework.ui.media;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvonix.android.framework.BaseFragment;
import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafFragmentNetworkPhotoPagerBinding;
import com.melvonix.android.framework.model.MediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of {@link MediaContent media}.
 *
 * <p>
 * This fragment should be loaded with {@link MediaPagerConfig}.
 *
 * @see MediaPagerConfig
 * @see NetworkImageFragment
 * @see NetworkVideoFragment
 */
public class NetworkMediaPagerFragment extends BaseFragment {

    private final static String ARG_MEDIA_CONTENTS = "mediaContents";

    private AafFragmentNetworkPhotoPagerBinding mViewBinding;

    private final List<MediaContent> mMediaContents = new ArrayList<>();

    /**
     * Created on the thread that constructs the fragment, so the auto-scroll runnable runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    private ImagesPagerAdapter mImagesPagerAdapter;

    private boolean mIsAutoScroll = false;

    private int mCurrentPagerIndex = 0;

    private int mIndexToBegin = 0;

    private Runnable mRunnable;

    private MediaPagerConfig mMediaPagerConfig;

    private MediaPagerConfig.PagerIndicatorPosition mPagerIndicatorPosition;

    public NetworkMediaPagerFragment() {
        // A fragment that the system re-creates gets no config from its caller, so it starts from
        // the defaults.
        this.setMediaPagerConfig(new MediaPagerConfig());
    }

    /**
     * Create a new instance of this fragment.
     *
     * @param mediaContents {@link MediaContent}s to display
     * @param <T>           type of {@link MediaContent}(s)
     * @return a new instance of this fragment
     */
    public static <T extends MediaContent> NetworkMediaPagerFragment newInstance(@NonNull final ArrayList<T> mediaContents) {
        final NetworkMediaPagerFragment fragment = new NetworkMediaPagerFragment();
        Bundle bundle = new Bundle();
        // Only the contents travel in the arguments and survive recreation. The MediaPagerConfig
        // does not: a recreated fragment has the default one.
        bundle.putParcelableArrayList(NetworkMediaPagerFragment.ARG_MEDIA_CONTENTS, mediaContents);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set this fragment's {@link MediaPagerConfig configuration}.
     *
     * @param mediaPagerConfig object of this fragment's configurable parameters
     */
    public void setMediaPagerConfig(@NonNull final MediaPagerConfig mediaPagerConfig) {
        // Auto-scroll, start index and indicator position are copied now, so later changes to the
        // config do not reach them. The config itself is kept and read again in onViewCreated.
        // This must be called before the view is created, because those values are read there.
        this.mMediaPagerConfig = mediaPagerConfig;
        this.mIsAutoScroll = mediaPagerConfig.isAutoScroll();
        this.mIndexToBegin = mediaPagerConfig.getSelectedIndex();
        this.mPagerIndicatorPosition = mediaPagerConfig.getIndicatorPosition();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            final List<MediaContent> contents = this.getArguments().getParcelableArrayList(NetworkMediaPagerFragment.ARG_MEDIA_CONTENTS);

            if (contents != null) {
                // A missing list leaves the pager empty.
                this.mMediaContents.addAll(contents);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        this.mViewBinding = DataBindingUtil.inflate(inflater, R.layout.aaf__fragment_network_photo_pager, container, false);
        return this.mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mImagesPagerAdapter = new ImagesPagerAdapter(this.getChildFragmentManager());

        // The adapter is attached even with no contents, so that updateContents can fill it later.
        this.mImagesPagerAdapter.setContents(this.mMediaContents);
        // Titles, padding and listeners must reach the adapter before setAdapter, because
        // pages are built from these fields when the pager first asks for them.
        this.mImagesPagerAdapter.setPagerConfiguration(this.mMediaPagerConfig);
        this.mViewBinding.photosViewPager.setAdapter(mImagesPagerAdapter);
        // Tracked from here, as the page listener is added below and onResume returns to it.
        this.mCurrentPagerIndex = this.mIndexToBegin;
        this.mViewBinding.photosViewPager.setCurrentItem(this.mIndexToBegin, true);
        this.mViewBinding.pageIndicator.setViewPager(this.mViewBinding.photosViewPager);

        // set auto scroll all photos
        if (this.mIsAutoScroll) {
            // The first auto-scroll step is posted at once, not after the interval.
            this.initializeAutoScroll(this.mMediaPagerConfig.getAutoScrollIntervalInMillis());
        }

        final FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (this.mPagerIndicatorPosition) {
            case TOP:
                indicatorLayoutParams.gravity = Gravity.TOP;
                // Margins are raw pixels, not dp, so 24 looks smaller on denser screens.
                indicatorLayoutParams.setMargins(0, 24, 0, 0);
                break;
            case BOTTOM:
                indicatorLayoutParams.gravity = Gravity.BOTTOM;
                indicatorLayoutParams.setMargins(0, 0, 0, 24);
                break;
            default:
                break;
        }

        this.mViewBinding.pageIndicator.setLayoutParams(indicatorLayoutParams);
        // keep track of the current page
        this.mViewBinding.photosViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With no contents, the pager and indicator are hidden until updateContents brings some.
        if (this.mMediaContents.isEmpty()) {
            this.mViewBinding.photosViewPager.setVisibility(View.GONE);
            this.mViewBinding.pageIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns to the tracked page after the fragment resumes.
        this.mViewBinding.photosViewPager.setCurrentItem(this.mCurrentPagerIndex, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending runnable so that no page changes are posted after the view is
        // destroyed. A view built again from the back stack starts its own in onViewCreated.
        this.cleanUpAutoScroll();
    }

    /**
     * Update the {@link MediaContent}s of this pager.
     *
     * @param mediaContents {@link MediaContent}s to display
     * @param <T>           type of {@link MediaContent}(s)
     */
    public <T extends MediaContent> void updateContents(@NonNull final List<T> mediaContents) {
        // The adapter exists only after onViewCreated, so this must not be called before the view
        // is created. Contents passed here are not written into the arguments, but a view built
        // again from the back stack shows them.
        this.mMediaContents.clear();
        this.mMediaContents.addAll(mediaContents);
        this.mImagesPagerAdapter.setContents(mediaContents);
        final int visibility = mediaContents.isEmpty() ? View.GONE : View.VISIBLE;
        this.mViewBinding.photosViewPager.setVisibility(visibility);
        this.mViewBinding.pageIndicator.setVisibility(visibility);
    }

    /**
     * Initializes the auto scroll configuration
     *
     * @param scrollIntervalinMillis time interval between content transitions
     */
    private void initializeAutoScroll(final int scrollIntervalinMillis) {
        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                // When the adapter is empty no page is set, and the runnable still reposts itself
                // for contents that updateContents may bring.
                if (mImagesPagerAdapter.getCount() > 0) {
                    // The modulo keeps the requested item within 0 to count-1. Example: a counter
                    // of 3 with 3 pages shows page 0.
                    mViewBinding.photosViewPager.setCurrentItem(mCurrentPagerIndex % mImagesPagerAdapter.getCount());

                    if (mCurrentPagerIndex < mImagesPagerAdapter.getCount()) {
                        mCurrentPagerIndex++;
                    } else {
                        mCurrentPagerIndex = 0;
                    }
                }

                // to run Runnable again after a set time
                mHandler.postDelayed(mRunnable, scrollIntervalinMillis);
            }
        };
        // The first run is posted immediately, not delayed.
        this.mHandler.post(this.mRunnable);
    }

    private void cleanUpAutoScroll() {
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mRunnable = null;
    }

    /**
     * Pager adapter to swipe between contents.
     */
    public static class ImagesPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds copies of the items. setContents refills this list rather than keeping the
         * caller's list.
         */
        private List<MediaContent> mContents = new ArrayList<>();

        /**
         * Replaced by the config's own lists in setPagerConfiguration, so these may be null.
         */
        private List<String> mTitles = new ArrayList<>();

        private List<String> mSubtitles = new ArrayList<>();

        @ColorRes
        private int mBackgroundColorRes;

        private int mImagePadding = 0;

        private ImageView.ScaleType mScaleType;

        private NetworkImageFragment.OnMediaContentListener mMediaContentListener;

        private NetworkVideoFragment.OnVideoListener mVideoListener;

        /**
         * Constructor of the pager adapter to swipe between contents.
         *
         * @param fm {@link FragmentManager fragment manager support}
         */
        public ImagesPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Update the {@link MediaContent} of this pager.
         *
         * @param contents {@link List} of {@link MediaContent} to load
         * @param <T>      type of {@link MediaContent}
         */
        public <T extends MediaContent> void setContents(@NonNull final List<T> contents) {
            this.mContents.clear();
            this.mContents.addAll(contents);
            // getItemPosition answers POSITION_NONE, so the pager drops the pages it has built and
            // getItem builds them again from these contents.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setPagerConfiguration(@NonNull final MediaPagerConfig mediaPagerConfig) {
            this.mTitles = mediaPagerConfig.getTitles();
            this.mSubtitles = mediaPagerConfig.getSubtitles();
            this.mScaleType = mediaPagerConfig.getScaleType();
            // 16 is in dp and is converted to pixels inside NetworkImageFragment.
            this.mImagePadding = mediaPagerConfig.isPhotoGallery() ? 16 : 0;
            this.mBackgroundColorRes = mediaPagerConfig.getBackgroundColorRes();

            this.mMediaContentListener = mediaPagerConfig.getMediaContentListener();
            this.mVideoListener = mediaPagerConfig.getOnVideoListener();

        }

        @Override
        public int getCount() {
            return this.mContents.size();
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            // Each page is chosen by content type. Video pages ignore the banner, padding and
            // scale type.
            switch (this.mContents.get(position).getType()) {
                case VIDEO:
                    fragment = NetworkVideoFragment.Companion.newInstance(this.mContents.get(position).getUrl(), false);
                    ((NetworkVideoFragment) fragment).setListener(this.mVideoListener);
                    break;
                case IMAGE:
                    final NetworkImageFragment imageFragment;
                    // titles and subtitles may be null when set through the banner details
                    final boolean hasTitles = this.mTitles != null && this.mTitles.size() > 0;
                    // A null list and an empty list both mean no text. When only one list has
                    // entries, the other text becomes an empty string, which NetworkImageFragment
                    // hides.
                    final boolean hasSubtitles = this.mSubtitles != null && this.mSubtitles.size() > 0;

                    if (hasTitles || hasSubtitles) {
                        // A non-empty list must be at least as long as the contents, because
                        // get(position) throws on a shorter list.
                        final String title = hasTitles ? this.mTitles.get(position) : "";
                        final String subtitle = hasSubtitles ? this.mSubtitles.get(position) : "";
                        imageFragment = NetworkImageFragment.newInstance(this.mContents.get(position), this.mScaleType, this.mImagePadding, title, subtitle, this.mBackgroundColorRes);
                    } else {
                        imageFragment = NetworkImageFragment.newInstance(this.mContents.get(position), this.mScaleType, this.mImagePadding);
                    }

                    imageFragment.setOnMediaContentListener(this.mMediaContentListener);

                    fragment = imageFragment;

                    break;
                default:
                    break;
            }

            return fragment;
        }
    }

}
