package com.melvonix.ui.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * A {@link APTPhotoFragment} displays a single photo from a bitmap source,
 * with an optional caption, in a zoomable image view.
 */
public class APTPhotoFragment extends Fragment {

    // argument keys
    /**
     * Only the two-argument newInstance writes this key.
     */
    private static final String ARG_BITMAP_CAPTION = "bitmapCaption";

    // view fields
    protected ProgressBar mProgressBar;
    protected ImageViewTouch mPhotoImageView;
    protected TextView mCaptionTextView;

    /**
     * Kept out of the arguments, which go into the saved state, where a large photo passes the
     * binder's size limit. A fragment that the system re-creates has no bitmap.
     */
    private Bitmap mBitmap;

    /** *
     * Returns the loading ProgressBar.
     */
    public ProgressBar getProgressBar() {
        // These view getters return null until onCreateView has run.
        return mProgressBar;
    }

    /** *
     * Returns the ImageView of this {@link APTPhotoFragment}.
     */
    public ImageView getPhotoImageView() {
        return mPhotoImageView;
    }

    /** *
     * Returns the TextView from the embedded
     * photo caption Layout.
     */
    public TextView getCaptionTextView() {
        return mCaptionTextView;
    }

    /**
     * Creates a new {@link APTPhotoFragment} for displaying
     * the provided bitmap without a caption.
     *
     * @param bitmap Bitmap to use as the image for this photo.
     * @return New APTPhotoFragment.
     */
    public static APTPhotoFragment newInstance(Bitmap bitmap) {
        APTPhotoFragment photoFragmentInstance = new APTPhotoFragment();

        Bundle bundle = new Bundle();
        // The field outlives the view, so onViewCreated finds the bitmap again whenever the view is
        // recreated.
        photoFragmentInstance.mBitmap = bitmap;
        photoFragmentInstance.setArguments(bundle);

        return photoFragmentInstance;
    }

    /**
     * Creates a new {@link APTPhotoFragment} for displaying
     * the provided bitmap and an accompanying caption.
     *
     * @param bitmap Bitmap to use as the image for this photo.
     * @param caption String to use as the accompanying caption for this photo.
     * @return New APTPhotoFragment.
     */
    public static APTPhotoFragment newInstance(Bitmap bitmap, String caption) {
        APTPhotoFragment photoFragmentInstance = new APTPhotoFragment();

        Bundle bundle = new Bundle();
        photoFragmentInstance.mBitmap = bitmap;
        bundle.putString(ARG_BITMAP_CAPTION, caption);
        photoFragmentInstance.setArguments(bundle);

        return photoFragmentInstance;
    }

    /**
     * Called to have the fragment instantiate its user interface view. This is optional, and
     * non-graphical fragments can return null. This will be called between onCreate(Bundle) and
     * onViewCreated(View, android.os.Bundle).
     *
     * @param inflater
     *            The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container
     *            This is the parent view that the fragment's UI should be attached to. The
     *            fragment should not add the view itself, but this can be used to generate the
     *            LayoutParams of the view.
     * @param savedInstanceState
     *            If non-null, this fragment is being re-constructed from a previous saved state as
     *            given here.

     * @return View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.apt__fragment_photo, container, false);

        // This class never shows or hides the progress bar. Callers control it through
        // getProgressBar().
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.apt__progress_bar);
        mPhotoImageView = (ImageViewTouch) rootView.findViewById(R.id.apt__iv_photo);
        // FIT_TO_SCREEN scales the photo to fit inside the view before the user zooms.
        mPhotoImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mCaptionTextView = (TextView) rootView.findViewById(R.id.apt__tv_caption);

        return rootView;
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     * has returned, but before any saved state has been restored in to the view. This gives subclasses
     * a chance to initialize themselves once they know their view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view
     *            The View returned by onCreateView(LayoutInflater, android.view.ViewGroup,
     *            android.os.Bundle).
     * @param savedInstanceState
     *            If non-null, this fragment is being re-constructed from a previous saved state as
     *            given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();

            // Without a bitmap, the image view keeps whatever the layout gave it.
            if (mBitmap != null) {
                getPhotoImageView().setImageBitmap(mBitmap);
            }

            // an empty caption is used if the "ARG_BITMAP_CAPTION" key-value pair is undefined
            String photoCaption = bundle.getString(ARG_BITMAP_CAPTION, "");
            getCaptionTextView().setText(photoCaption);
        }
    }
}
