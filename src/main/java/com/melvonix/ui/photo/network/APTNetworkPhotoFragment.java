/*
 * Shows one photo downloaded from a URL, with an optional caption, inside the layout inherited
 * from APTPhotoFragment. A factory method stores the URL and caption in the fragment arguments,
 * onViewCreated reads them back, and the image is then loaded asynchronously. A progress bar stays
 * visible until that load finishes.
 */
package com.melvonix.ui.photo.network;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.ui.photo.APTPhotoFragment;

public class APTNetworkPhotoFragment extends APTPhotoFragment {

  private static final String ARG_IMAGE_URL = "imageUrl";
  private static final String ARG_IMAGE_CAPTION = "imageCaption";

  private String mImageUrl;
  private String mImageCaption;

  private ProgressBar mProgressBar;

  public APTNetworkPhotoFragment() {

  }

  public static APTNetworkPhotoFragment newInstance(String url) {

    APTNetworkPhotoFragment fragment = new APTNetworkPhotoFragment();
    Bundle args = new Bundle();
    args.putString(ARG_IMAGE_URL, url);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * The arguments Bundle survives fragment recreation, so values go there instead of into fields
   * set by the constructor.
   */
  public static APTNetworkPhotoFragment newInstance(String url, String caption) {

    APTNetworkPhotoFragment fragment = new APTNetworkPhotoFragment();
    Bundle args = new Bundle();
    args.putString(ARG_IMAGE_URL, url);
    args.putString(ARG_IMAGE_CAPTION, caption);
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getArguments() != null) {
      Bundle args = getArguments();
      if (args.containsKey(ARG_IMAGE_URL)) {
        mImageUrl = args.getString(ARG_IMAGE_URL);
        // The caption is read only when a URL key exists and falls back to "" if it was never put.
        // The one-argument factory therefore gives an empty caption.
        mImageCaption = args.getString(ARG_IMAGE_CAPTION, "");
      }
    }

    // Show progress
    getProgressBar().setVisibility(View.VISIBLE);

    // Get photo and load it to image view
    if (mImageUrl != null) {
      // The listener runs whether the load succeeds or fails, since both bitmap and exception are
      // nullable. Either way the spinner is hidden, so a failed download does not leave it
      // spinning.
      APTVolleyImageUtils.setImage(mImageUrl, getPhotoImageView(), 0, new APTVolleyImageUtils.OnCompletionListener() {
        @Override
        public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception exception) {
          getProgressBar().setVisibility(View.INVISIBLE);
        }
      });
    }

    // Set caption
    getCaptionTextView().setText(mImageCaption);
  }
}
