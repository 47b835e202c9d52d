/*
 * Builds a fixed plan of QURAN_PLAN_DAYS playlists titled "Hari 1", "Hari 2" and so on, fills them
 * from videos loaded through SalamRestAPI, and records which videos were watched. One shared
 * instance is created lazily. Its constructor creates the day playlists before starting the load,
 * so onSuccess finds them in place. Watched videos are kept as YouTube video IDs in memory and
 * mirrored to SharedPreferences. The last opened day is stored in a separate preferences file.
 */
package com.melvonix.salam.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.Playlist;
import com.melvonix.salam.model.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuranPlanController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<Video> {
    private static String VIDEO_STATE = "videostate";
    private static String LATEST_DAY = "latestplaylist";
    private final Context mContext;

    private List<Playlist> mDays = new ArrayList<>();
    private static QuranPlanController sharedInstance;
    private SharedPreferences mSharedPreferences;
    private Set<String> mWatchedVideos = new HashSet<>();

    /**
     * The constructor creates this many playlists, and getPlaylistForDay clamps indexes to it.
     */
    public static int QURAN_PLAN_DAYS = 30;

    private QuranPlanController(Context context) {
        mContext = context;

        for (int i = 0; i < QURAN_PLAN_DAYS; i++) {
            Playlist playlist = new Playlist();
            playlist.setTitle("Hari " + (i+1));
            mDays.add(playlist);
        }

        this.loadVideos();

        mSharedPreferences = mContext.getSharedPreferences(VIDEO_STATE, Context.MODE_PRIVATE);
        if (mSharedPreferences.contains(VIDEO_STATE)) {
            Set<String> savedState = mSharedPreferences.getStringSet(VIDEO_STATE, null);
            // Saved IDs are merged into the in-memory set. The contains check above means
            // getStringSet does not return its null default here.
            mWatchedVideos.addAll(savedState);
        }
    }

    public static QuranPlanController getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new QuranPlanController(context);
        }

        return sharedInstance;
    }


    private void loadVideos() {
        SalamRestAPI salamRestAPI = SalamRestAPI.getInstance(mContext);
        salamRestAPI.getModel(Video.class, this);
    }

    /**
     * Gets playlist for a particular day
     * @param day Day index, clamped to [0, QuranPlanController.QURAN_PLAN_DAYS - 1]
     * @return Playlist for the day
     */
    public Playlist getPlaylistForDay(int day) {
        // Out-of-range days are clamped rather than rejected: −3 gives 0 and 45 gives 29 with 30
        // days.
        day = Math.min(Math.max(0, day), QuranPlanController.QURAN_PLAN_DAYS - 1);

        return mDays.get(day);
    }

    public List<Playlist> getDays() {
        return mDays;
    }

    public void setVideoWatched(Video video) {
        mWatchedVideos.add(video.getYoutubeVideoID());

        SharedPreferences.Editor sharedPreferenceEditor = mSharedPreferences.edit();
        // A fresh copy is stored on each call, so the set held in preferences is not the one
        // mutated here. apply writes in the background.
        sharedPreferenceEditor.putStringSet(VIDEO_STATE, new HashSet<>(mWatchedVideos));
        sharedPreferenceEditor.apply();
    }

    public boolean hasWatchedVideo(Video video) {
        return mWatchedVideos.contains(video.getYoutubeVideoID());
    }

    /**
     * Uses the caller's context and its own "latestplaylist" file, so it does not depend on the
     * instance's stored preferences.
     */
    public void setUserLastPlaylist(Context context, int day) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LATEST_DAY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
        sharedPreferenceEditor.putInt(LATEST_DAY, day);
        sharedPreferenceEditor.apply();
    }

    public int getUserLastPlaylist(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LATEST_DAY, Context.MODE_PRIVATE);
        // Returns day 0 when nothing has been saved.
        return sharedPreferences.getInt(LATEST_DAY, 0);
    }

    @Override
    public void onSuccess(List<Video> items) {
        for (Video video : items) {
            int dayID = video.getDayID();
            // getDayID is used directly as an index, so it must be 0 to 29. Any other value makes
            // get throw an IndexOutOfBoundsException.
            Playlist day = mDays.get(dayID);
            day.addVideo(video);
        }

        this.notifyListeners();
    }

    @Override
    public void onError(APTJsonVolleyError error) {

    }
}
