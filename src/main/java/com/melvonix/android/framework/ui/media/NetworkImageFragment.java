/*
 * Shows one image page of the media pager. The static factories pack content, scale type, padding
 * and an optional title, subtitle and banner color into the arguments. onCreate reads them back,
 * and onViewCreated applies them to the inflated binding. The view shows the local drawable and
 * URL image, converts the dp padding to pixels, and shows a banner only when a title or subtitle
 * is non-empty. A click anywhere on the page reports the content to the listener set through
 * setOnMediaContentListener.
 */
package com.melvonix.android.framework.ui.media;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvonix.android.framework.BaseFragment;
import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafFragmentNetworkImageBinding;
import com.melvonix.android.framework.model.MediaContent;
import com.melvonix.android.framework.volley.Images;

/**
 * Displays an image {@link MediaContent}.
 *
 * @see NetworkVideoFragment
 */

public class NetworkImageFragment extends BaseFragment {

    /**
     * Argument keys; only the second factory writes title, subtitle and background color, so with
     * the first one getString gives null and getInt gives 0.
     */
    private final static String ARG_MEDIA_CONTENT = "mediaContent";
    private final static String ARG_SCALE_TYPE = "scaleType";
    private final static String ARG_PADDING = "padding";
    private final static String ARG_TITLE = "title";
    private final static String ARG_SUBTITLE = "subtitle";
    private final static String ARG_BACKGROUND_COLOR_RES = "backgroundColorRes";

    private AafFragmentNetworkImageBinding mViewBinding;

    private MediaContent mMediaContent;

    /**
     * Falls back to CENTER_CROP in onCreate when the argument holds no scale type.
     */
    private ImageView.ScaleType mScaleType;

    /**
     * Padding in dp; onViewCreated converts it to pixels with the screen density.
     */
    private int mPadding;

    private String mTitle;

    private String mSubtitle;

    /**
     * Kept only on this instance, not in the arguments, and read at click time, so it can be set
     * after the view exists.
     */
    @SuppressWarnings("NullableProblems")
    private OnMediaContentListener mOnMediaContentListener;

    /**
     * 0 when no banner arguments were given; it is read only when a title or subtitle is shown.
     */
    @ColorRes
    private int mBackgroundColorRes;

    /**
     * Create a new instance of this fragment.
     *
     * @param mediaContent object of this fragment
     * @param scaleType    scale type of this fragment
     * @param padding      padding of this fragment
     * @return new instance of this fragment
     */
    public static NetworkImageFragment newInstance(@NonNull final MediaContent mediaContent, @Nullable final ImageView.ScaleType scaleType, final int padding) {
        // No banner arguments are stored, so the title and subtitle read as null and the banner
        // stays hidden.
        final NetworkImageFragment fragment = new NetworkImageFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(NetworkImageFragment.ARG_MEDIA_CONTENT, mediaContent);
        // A null scale type may be stored here; onCreate replaces it with CENTER_CROP.
        bundle.putSerializable(NetworkImageFragment.ARG_SCALE_TYPE, scaleType);
        bundle.putInt(NetworkImageFragment.ARG_PADDING, padding);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Create a new instance of this fragment.
     *
     * @param mediaContent object of this fragment
     * @param scaleType    scale type of this fragment
     * @param padding      padding of this fragment
     * @param title        title banner
     * @param subtitle     subtitle banner
     * @param backgroundColorRes background color of the banner either title or subtitle
     * @return new instance of this fragment
     */
    public static NetworkImageFragment newInstance(@NonNull final MediaContent mediaContent, @Nullable final ImageView.ScaleType scaleType, final int padding, @NonNull final String title, @NonNull final String subtitle, @ColorRes final int backgroundColorRes) {
        // An empty title and subtitle also hide the banner, since only non-empty text shows it;
        // the adapter passes "" for a list that is missing.
        final NetworkImageFragment fragment = new NetworkImageFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(NetworkImageFragment.ARG_MEDIA_CONTENT, mediaContent);
        bundle.putSerializable(NetworkImageFragment.ARG_SCALE_TYPE, scaleType);
        bundle.putInt(NetworkImageFragment.ARG_PADDING, padding);
        bundle.putString(NetworkImageFragment.ARG_TITLE, title);
        bundle.putString(NetworkImageFragment.ARG_SUBTITLE, subtitle);
        bundle.putInt(NetworkImageFragment.ARG_BACKGROUND_COLOR_RES, backgroundColorRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all fields keep their defaults and mMediaContent stays null, so
        // onViewCreated skips the image.
        if (this.getArguments() != null) {
            this.mMediaContent = this.getArguments().getParcelable(NetworkImageFragment.ARG_MEDIA_CONTENT);

            final ImageView.ScaleType scaleType = (ImageView.ScaleType) this.getArguments().getSerializable(NetworkImageFragment.ARG_SCALE_TYPE);
            if (scaleType != null) {
                this.mScaleType = scaleType;
            } else {
                this.mScaleType = ImageView.ScaleType.CENTER_CROP;
            }

            this.mPadding = this.getArguments().getInt(NetworkImageFragment.ARG_PADDING);
            this.mTitle = this.getArguments().getString(NetworkImageFragment.ARG_TITLE);
            this.mSubtitle = this.getArguments().getString(NetworkImageFragment.ARG_SUBTITLE);
            // getInt gives 0 when the key is absent.
            this.mBackgroundColorRes = this.getArguments().getInt(NetworkImageFragment.ARG_BACKGROUND_COLOR_RES);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the fragment's container adds the returned root
        // itself.
        this.mViewBinding = DataBindingUtil.inflate(inflater, R.layout.aaf__fragment_network_image, container, false);
        return this.mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without content only the image setup is skipped; padding, banner and click handling
        // below still run.
        if (this.mMediaContent != null) {
            this.mViewBinding.imageView.setScaleType(this.mScaleType);

            // The local drawable is applied first and the URL after it, so when both are present
            // the URL call comes last.
            if (this.mMediaContent.getDrawableImageToDisplay() != null) {
                this.mViewBinding.imageView.setLocalDrawable(this.mMediaContent.getDrawableImageToDisplay());
            }

            // A null or empty URL is skipped, which leaves any local drawable in place.
            if (!TextUtils.isEmpty(this.mMediaContent.getUrl())) {
                this.mViewBinding.imageView.setImageUrl(this.mMediaContent.getUrl(), Images.getImageLoader(this.getContext()));
            }

        }

        // setup the padding
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
        // 0.5 = 8 px.
        final int dpAsPixels = (int) (this.mPadding * scale + 0.5f);

        this.mViewBinding.imageView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        // setup the title
        if (!TextUtils.isEmpty(this.mTitle) || !TextUtils.isEmpty(this.mSubtitle)) {
            this.mViewBinding.titleContainer.setVisibility(View.VISIBLE);
            // Resolves the stored color resource id to a color value.
            this.mViewBinding.titleContainer.setBackgroundColor(ContextCompat.getColor(this.getContext(), this.mBackgroundColorRes));
            // Only the title is shown in capitals; the subtitle keeps its case.
            this.mViewBinding.titleTextView.setAllCaps(true);
            this.mViewBinding.titleTextView.setText(this.mTitle);
            this.mViewBinding.subtitleTextView.setText(this.mSubtitle);

            this.mViewBinding.titleTextView.setVisibility(TextUtils.isEmpty(this.mTitle) ? View.GONE : View.VISIBLE);
            this.mViewBinding.subtitleTextView.setVisibility(TextUtils.isEmpty(this.mSubtitle) ? View.GONE : View.VISIBLE);

        } else {
            this.mViewBinding.titleContainer.setVisibility(View.GONE);
        }

        // The click listener is on the whole root, so any tap on the page counts as a click on the
        // content.
        this.mViewBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no listener was set or no content was loaded.
                if (mOnMediaContentListener != null && mMediaContent != null) {
                    mOnMediaContentListener.onMediaContentClick(mMediaContent);
                }
            }
        });

    }

    public void setOnMediaContentListener(OnMediaContentListener onMediaContentListener) {
        this.mOnMediaContentListener = onMediaContentListener;
    }

    /**
     * Callback for a click on an image page; it receives the content shown on that page.
     */
    public interface OnMediaContentListener {
        void onMediaContentClick(MediaContent mediaContent);
    }

}
