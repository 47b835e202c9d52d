/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader. No thumbnail is fetched:
 * setVideo shows a plain placeholder in the view and reports it loaded. Once released, as the real
 * loader is to give back its connection to the YouTube app, it throws IllegalStateException.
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
    private boolean mReleased;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        mView = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        mListener = listener;
    }

    public void setVideo(String videoId) {
        if (mReleased) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        mView.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        if (mListener != null) {
            mListener.onThumbnailLoaded(mView, videoId);
        }
    }

    public void release() {
        mListener = null;
        mReleased = true;
    }
}
