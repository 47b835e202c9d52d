/*
 * Groups videos under a title and day number, keeping them free of duplicates and ordered by
 * sequence.
 */
package com.melvonix.salam.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Playlist {
    private String mTitle;
    private int mDayNumber;
    private final List<Video> mVideos = new ArrayList<>();

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getDayNumber() {
        return mDayNumber;
    }

    public void setDayNumber(int dayNumber) {
        mDayNumber = dayNumber;
    }

    public List<Video> getVideos() {
        return mVideos;
    }

    /**
     * contains uses Video.equals, which matches on YouTube ID, so a second video with the same ID
     * is ignored. After each insertion the list is re-sorted ascending by sequence order, so
     * sequences 3, 1, 2 end up as 1, 2, 3.
     */
    public void addVideo(Video video) {
        if (!mVideos.contains(video)) {
            mVideos.add(video);
            Collections.sort(mVideos, new Comparator<Video>() {
                        @Override
                        public int compare(Video lhs, Video rhs) {
                            return lhs.getSequenceOrder().compareTo(rhs.getSequenceOrder());
                        }
                    });
        }
    }
}
