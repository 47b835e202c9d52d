/*
 * Lists playlist videos through an advertisement-aware base adapter, which owns the item list and
 * builds the advertisement rows. This class inflates the video rows, binds each one to the video
 * the base returns for its position, and forwards taps to the click handler. It keeps every video
 * holder it creates, so all their thumbnail loaders can be released together when the list is
 * discarded.
 */
package com.melvonix.salam.ui.quran;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Video;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PlaylistVideosAdapter extends BaseAdvertisementAdapter<Video> {

    private OnPlaylistItemClickListener mHandler;
    /**
     * Grows with each video row created. Holders stay here while recycled and leave only through
     * releaseThumbnailLoaders.
     */
    private final List<VideoViewHolder> mVideoViewHolders = new ArrayList<>();

    public PlaylistVideosAdapter(List<Video> videos, OnPlaylistItemClickListener handler, DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        super(advertisementListener);
        mHandler = handler;

        // The first list goes through the base class, just as later lists do through updateVideos.
        setItems(videos);
    }

    public void updateVideos(List<Video> videos) {
        updateItems(videos);
    }

    /**
     * Releases the thumbnail loader of every video row made, once the list is gone.
     */
    public void releaseThumbnailLoaders() {
        for (VideoViewHolder holder : mVideoViewHolders) {
            holder.releaseThumbnailLoader();
        }
        // Clearing drops the references to released holders, and rows created after this are
        // tracked afresh.
        mVideoViewHolders.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // view type 1 is created by the base advertisement adapter
        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video, parent, false);
            holder = new VideoViewHolder(v, mHandler);
            // Recorded so releaseThumbnailLoaders can reach every video row, including rows
            // RecyclerView has set aside for reuse.
            mVideoViewHolders.add((VideoViewHolder) holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Advertisement holders are not bound here; only video rows get a video.
        if (holder instanceof VideoViewHolder) {
            Video video = getItem(position);
            ((VideoViewHolder) holder).setVideo(video);
        }
    }

    @Override
    public boolean shouldDisplayAdvertisement() {
        // Returns true for every playlist, so the base class is always told to display
        // advertisements.
        return true;
    }

    public interface OnPlaylistItemClickListener {
        void onClickVideo(Video video);
    }
}
