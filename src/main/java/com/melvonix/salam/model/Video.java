/*
 * Describes one video by title, YouTube ID, zero-based day index, sequence order, a watch counter
 * and a play flag. Videos come from JSON, from a bare YouTube ID, or from randomVideo. Two videos
 * are equal when their YouTube IDs match, which Playlist uses to skip duplicates.
 */
package com.melvonix.salam.model;

import android.support.annotation.NonNull;

import com.melvonix.salam.util.StringUtils;

import java.util.Random;

import org.json.JSONObject;

public class Video {
    private String mTitle;
    private String mYoutubeVideoID;
    private Integer mDayID;
    private Integer mSequenceOrder;
    /**
     * Starts at zero and only rises through increaseWatchCount.
     */
    private int mWatchCount = 0;
    private boolean mPlayStatus;

    public Video(String youtubeVideoID) {
        mYoutubeVideoID = youtubeVideoID;
    }

    public Video(@NonNull JSONObject jsonObject) {
        if (jsonObject.optJSONObject("title") != null) {
            String title = StringUtils.plainText(jsonObject.optJSONObject("title").optString("rendered"));
            setTitle(title);
        }

        String youtubeID = jsonObject.optString("youtube_id");
        setYoutubeVideoID(youtubeID);

        // A day of 1 becomes index 0 and a day of 3 becomes 2; a missing day defaults to 1 and so
        // also maps to 0.
        Integer day = jsonObject.optInt("day", 1);
        setDayID(day - 1); // Offset zero base

        // optInt gives 0 when sequence is missing, so such videos sort ahead of those numbered
        // from 1 in a Playlist.
        Integer sequence = jsonObject.optInt("sequence");
        setSequenceOrder(sequence);
    }

    /**
     * Picks one ID uniformly from the fixed array and titles the video "Trailer " followed by that
     * ID; day and sequence stay null.
     */
    public static Video randomVideo() {
        String[] videoIDs = {"C4TTbcXG1GQ", "8E6suI1YMHk", "WtR9tqPa48s",
                "SbDm_h0grJ8", "yA7HyhOpC-k", "PbluSAUxp2o",
                "MWRUNTLisPo", "QGfhS1hfTWw", "qD5nxTgOQ8Q",
                "J-jWH0tIrak", "Ze2kpOZx_kU", "3BmeR9GYdDU"};
        Random random = new Random();
        int index = random.nextInt(videoIDs.length);
        String randomVideoID = videoIDs[index];

        Video video = new Video(randomVideoID);
        video.setTitle("Trailer " + randomVideoID);

        return video;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Video) {
            Video otherVideo = (Video) o;
            result = mYoutubeVideoID.equals(otherVideo.getYoutubeVideoID());
        } else {
            result = super.equals(o);
        }

        return result;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getYoutubeVideoID() {
        return mYoutubeVideoID;
    }

    public void setYoutubeVideoID(String youtubeVideoID) {
        mYoutubeVideoID = youtubeVideoID;
    }

    public Integer getDayID() {
        return mDayID;
    }

    public void setDayID(Integer dayID) {
        mDayID = dayID;
    }

    public Integer getSequenceOrder() {
        return mSequenceOrder;
    }

    public void setSequenceOrder(Integer sequenceOrder) {
        mSequenceOrder = sequenceOrder;
    }

    public int getWatchCount() {
        return mWatchCount;
    }

    public void increaseWatchCount() {
        mWatchCount++;
    }

    public boolean isPlayStatus() {
        return mPlayStatus;
    }

    public void setPlayStatus(boolean playStatus) {
        mPlayStatus = playStatus;
    }
}
