/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader. No thumbnail is fetched:
 * setVideo shows a plain placeholder in the view and reports it loaded; release drops the listener.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public final class YouTubeThumbnailLoader {

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    /**
     * The stand-in never fails to load, so it has no values.
     */
    public enum ErrorReason {
    }

    private final YouTubeThumbnailView mView;
    private OnThumbnailLoadedListener mListener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        mView = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        mListener = listener;
    }

    public void setVideo(String videoId) {
        mView.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        if (mListener != null) {
            mListener.onThumbnailLoaded(mView, videoId);
        }
    }

    public void release() {
        mListener = null;
    }
}
