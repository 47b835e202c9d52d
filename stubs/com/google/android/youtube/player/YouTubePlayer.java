/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer. The YouTube app, which plays the
 * videos, is a host program and is not rebuilt: the player keeps the loaded video id, whether it
 * is playing, and a current time that advances with the clock while playing, against a fixed
 * duration. It calls the listeners the code sets at load, play, pause and end, on the main looper.
 * Once its fragment is destroyed it is released and throws IllegalStateException.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * The stand-in never fails to play, so it has no values.
     */
    public enum ErrorReason {
    }

    /**
     * No video is fetched, so every video lasts this long.
     */
    static final int DURATION_MILLIS = 5 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            end();
        }
    };
    private OnFullscreenListener mOnFullscreenListener;
    private PlayerStateChangeListener mPlayerStateChangeListener;
    private PlaybackEventListener mPlaybackEventListener;
    private String mVideoId;
    private boolean mPlaying;
    private boolean mReleased;
    /**
     * The position when playback last started or stopped.
     */
    private int mPositionMillis;
    private long mPlayStartUptimeMillis;

    YouTubePlayer() {
    }

    public synchronized void setOnFullscreenListener(OnFullscreenListener listener) {
        mOnFullscreenListener = listener;
    }

    public synchronized void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        mPlayerStateChangeListener = listener;
    }

    public synchronized void setPlaybackEventListener(PlaybackEventListener listener) {
        mPlaybackEventListener = listener;
    }

    /**
     * Loads the video from its start and, once loaded on the main looper, plays it.
     */
    public synchronized void loadVideo(final String videoId) {
        checkNotReleased();
        mHandler.removeCallbacksAndMessages(null);
        mVideoId = videoId;
        mPlaying = false;
        mPositionMillis = 0;
        if (mPlayerStateChangeListener != null) {
            mPlayerStateChangeListener.onLoading();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerStateChangeListener != null) {
                    mPlayerStateChangeListener.onLoaded(videoId);
                }
                play();
            }
        });
    }

    /**
     * Plays the loaded video from where it stopped, or again from its start once it has ended.
     */
    synchronized void play() {
        checkNotReleased();
        if (mVideoId == null || mPlaying) {
            return;
        }
        if (mPositionMillis >= DURATION_MILLIS) {
            mPositionMillis = 0;
        }
        mPlaying = true;
        mPlayStartUptimeMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mEnd, DURATION_MILLIS - mPositionMillis);
        if (mPositionMillis == 0 && mPlayerStateChangeListener != null) {
            mPlayerStateChangeListener.onVideoStarted();
        }
        if (mPlaybackEventListener != null) {
            mPlaybackEventListener.onPlaying();
        }
    }

    public synchronized void pause() {
        checkNotReleased();
        if (!mPlaying) {
            return;
        }
        mPositionMillis = getCurrentTimeMillis();
        mPlaying = false;
        mHandler.removeCallbacks(mEnd);
        if (mPlaybackEventListener != null) {
            mPlaybackEventListener.onPaused();
        }
    }

    public synchronized boolean isPlaying() {
        checkNotReleased();
        return mPlaying;
    }

    public synchronized int getCurrentTimeMillis() {
        checkNotReleased();
        if (!mPlaying) {
            return mPositionMillis;
        }
        return (int) Math.min(DURATION_MILLIS, mPositionMillis + SystemClock.uptimeMillis() - mPlayStartUptimeMillis);
    }

    /**
     * Zero until a video is loaded.
     */
    public synchronized int getDurationMillis() {
        checkNotReleased();
        return mVideoId == null ? 0 : DURATION_MILLIS;
    }

    synchronized void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mReleased = true;
    }

    private synchronized void end() {
        mPositionMillis = DURATION_MILLIS;
        mPlaying = false;
        if (mPlaybackEventListener != null) {
            mPlaybackEventListener.onStopped();
        }
        if (mPlayerStateChangeListener != null) {
            mPlayerStateChangeListener.onVideoEnded();
        }
    }

    private void checkNotReleased() {
        if (mReleased) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
