/*
 * Holds the settings for the media pager as a fluent builder: each setter except
 * setAutoScrollIntervalInMillis returns this, so calls can be chained. NetworkMediaPagerFragment
 * reads it in two steps. It copies auto-scroll, selected index and indicator position when
 * setMediaPagerConfig is called. It reads the interval, and hands the config to its adapter, which
 * builds each page from the titles, subtitles, scale type, gallery padding, banner color and
 * listeners, when the view is created. Settings that only the copied fields carry must be made
 * before setMediaPagerConfig.
 */
package com.melvonix.android.framework.ui.media;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager configuration setter.
 *
 * <p>
 * Optional:
 * -
 * setBannerDetails (List titles, List subtitles, int backgroundColorRes) - Only applicable for image contents
 * -
 * setPhotoGalleryStyle (boolean isPhotoGallery)                           - Only applicable for image contents
 * -
 * setAutoScroll (boolean isAutoScroll)
 * @see NetworkImageFragment
 */
@SuppressWarnings("unused")
public class MediaPagerConfig {

    /**
     * Banner background color for image pages; it stays 0 unless setBannerDetails sets it.
     */
    private
    @ColorRes
    int mBackgroundColorRes;

    private @ColorRes int mIndicatorColorRes;

    private NetworkVideoFragment.OnVideoListener mOnVideoListener;

    /**
     * The empty default means no banner, while setBannerDetails may replace it with null, so
     * readers must check for null as well as empty.
     */
    @Nullable
    private List<String> mTitles = new ArrayList<>();

    @Nullable
    private List<String> mSubtitles = new ArrayList<>();

    /**
     * Used when the caller sets no scale type.
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;

    private boolean mIsAutoScroll = false;

    private boolean mIsPhotoGallery = false;

    /**
     * Page the pager opens on; it is copied once when the config is handed to the pager fragment.
     */
    private int mSelectedIndex = 0;

    /**
     * Delay in milliseconds between automatic page changes, used only when auto-scroll is on.
     */
    private int mAutoScrollIntervalInMillis = 3500;

    private MediaPagerConfig.PagerIndicatorPosition mIndicatorPosition = MediaPagerConfig.PagerIndicatorPosition.TOP;

    private NetworkImageFragment.OnMediaContentListener mMediaContentListener;

    public MediaPagerConfig setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        return this;
    }

    public MediaPagerConfig setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public MediaPagerConfig setAutoScroll(boolean isAutoScroll) {
        mIsAutoScroll = isAutoScroll;
        return this;
    }

    /**
     * With gallery style on, the adapter gives each image page 16 dp of padding, and 0 without it.
     */
    public MediaPagerConfig setPhotoGalleryStyle(boolean isPhotoGallery) {
        mIsPhotoGallery = isPhotoGallery;
        return this;
    }

    /**
     * Each list is indexed by page position, so the title at index 2 belongs to page 2; a
     * non-empty list needs an entry for every image page position.
     */
    public MediaPagerConfig setBannerDetails(@Nullable List<String> titles, @Nullable List<String> subtitles, @ColorRes int backgroundColorRes) {
        mTitles = titles;
        mSubtitles = subtitles;
        mBackgroundColorRes = backgroundColorRes;
        return this;
    }

    /**
     * Set the page indicator position.
     *
     * @param indicatorPosition {@link MediaPagerConfig.PagerIndicatorPosition}
     * @return current object
     */
    public MediaPagerConfig setPagerIndicatorPosition(@NonNull MediaPagerConfig.PagerIndicatorPosition indicatorPosition) {
        mIndicatorPosition = indicatorPosition;
        return this;
    }

    /**
     * Set pager indicator color.
     *
     * @param indicatorColorRes color resource id
     */
    public MediaPagerConfig setPagerIndicatorColor(@ColorRes int indicatorColorRes) {
        mIndicatorColorRes = indicatorColorRes;
        return this;
    }

    /**
     * Set callback listeners.
     *
     * @param videoListener        {@link NetworkVideoFragment.OnVideoListener}
     * @param mediaContentListener {@link NetworkImageFragment.OnMediaContentListener}
     */
    public MediaPagerConfig setListeners(@Nullable NetworkVideoFragment.OnVideoListener videoListener, @Nullable NetworkImageFragment.OnMediaContentListener mediaContentListener) {
        mOnVideoListener = videoListener;
        mMediaContentListener = mediaContentListener;
        return this;
    }

    /**
     * Set time interval between content transitions.
     */
    public MediaPagerConfig setAutoScrollInterval(int timeInMillis) {
        // Writes the same field as setAutoScrollIntervalInMillis below, but this one returns the
        // config, so it can be chained.
        mAutoScrollIntervalInMillis = timeInMillis;
        return this;
    }

    /**
     * Read when auto-scroll is started in the pager fragment's onViewCreated.
     */
    public int getAutoScrollIntervalInMillis() {
        return mAutoScrollIntervalInMillis;
    }

    /**
     * Returns void, so unlike the other setters it ends a chain of calls.
     */
    public void setAutoScrollIntervalInMillis(int autoScrollIntervalInMillis) {
        this.mAutoScrollIntervalInMillis = autoScrollIntervalInMillis;
    }

    @Nullable
    public List<String> getTitles () {
        return mTitles;
    }

    @Nullable
    public List<String> getSubtitles () {
        return mSubtitles;
    }

    public ImageView.ScaleType getScaleType () {
        return mScaleType;
    }

    public boolean isAutoScroll () {
        return mIsAutoScroll;
    }

    public boolean isPhotoGallery() {
        return mIsPhotoGallery;
    }

    public int getSelectedIndex () {
        return mSelectedIndex;
    }

    @ColorRes
    public int getBackgroundColorRes() {
        return mBackgroundColorRes;
    }

    @ColorRes
    public int getIndicatorColorRes() {
        return mIndicatorColorRes;
    }

    public MediaPagerConfig.PagerIndicatorPosition getIndicatorPosition() {
        return mIndicatorPosition;
    }

    public NetworkVideoFragment.OnVideoListener getOnVideoListener() {
        return mOnVideoListener;
    }

    public NetworkImageFragment.OnMediaContentListener getMediaContentListener() {
        return mMediaContentListener;
    }

    /**
     * TOP places the indicator at the pager's top with a 24 margin above it, and BOTTOM at its
     * bottom with the margin below.
     */
    public enum PagerIndicatorPosition {

        TOP,

        BOTTOM;

    }

}
