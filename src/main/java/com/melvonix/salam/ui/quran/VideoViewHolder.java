/*
 * Holds one playlist row: thumbnail, title, watched mark and a play/stop button. The thumbnail
 * view starts initializing once, in the constructor. The loader it returns is kept and pointed at
 * each newly bound video by setVideo until releaseThumbnailLoader frees it. The button passes the
 * bound video to the handler, and its icon follows that video's play status.
 */
package com.melvonix.salam.ui.quran;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.QuranPlanController;
import com.melvonix.salam.model.Video;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

public class VideoViewHolder extends RecyclerView.ViewHolder implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {
	private static final String TAG = "VideoViewHolder";

	private YouTubeThumbnailView mVideoThumbnailView;
	private TextView mVideoTitleTV;
	private ImageView mWatchedIV;
	private ImageButton mPlayPauseButton;
	/**
	 * Null until the thumbnail view's initialize succeeds, and null again after a failure or a
	 * release.
	 */
	private YouTubeThumbnailLoader mThumbnailLoader;
	private Video mVideo;

	VideoViewHolder(View itemView, final PlaylistVideosAdapter.OnPlaylistItemClickListener handler) {
		super(itemView);
		mVideoThumbnailView = (YouTubeThumbnailView)itemView.findViewById(R.id.cell_video_playlist_iv_video_thumbnail);
		mVideoTitleTV = (TextView)itemView.findViewById(R.id.cell_video_playlist_tv_video_title);
		mPlayPauseButton = (ImageButton)itemView.findViewById(R.id.cell_video_playlist_ib_play);
		mWatchedIV = (ImageView)itemView.findViewById(R.id.cell_video_playlist_iv_watched);

		// Always null in a new holder, so each holder starts the thumbnail initialize exactly
		// once.
		if (mThumbnailLoader == null) {
			mVideoThumbnailView.initialize(itemView.getContext().getString(R.string.google_maps_key), this);
		}
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mVideo at click time, so the click reports the video bound most recently.
				handler.onClickVideo(mVideo);
			}
		});
	}
	void setVideo(Video video) {
		mVideo = video;

		// Watched state is read from the shared controller on each bind, so a notifyDataSetChanged
		// shows videos that were newly marked watched.
		if (QuranPlanController.getSharedInstance(mWatchedIV.getContext()).hasWatchedVideo(mVideo)) {
			mWatchedIV.setVisibility(View.VISIBLE);
		}
		else {
			mWatchedIV.setVisibility(View.INVISIBLE);
		}

		if (mVideo.isPlayStatus()) {
			mPlayPauseButton.setImageResource(R.drawable.ic_stop);
		}
		else if (!mVideo.isPlayStatus()) {
			mPlayPauseButton.setImageResource(R.drawable.ic_play);
		}
		mVideoTitleTV.setText(mVideo.getTitle());

		// While initialize is still pending the loader is null, and onInitializationSuccess loads
		// the bound video itself.
		if (mThumbnailLoader != null) {
			mThumbnailLoader.setVideo(mVideo.getYoutubeVideoID());
		}
	}

	void releaseThumbnailLoader() {
		if (mThumbnailLoader != null) {
			// Set back to null so a later setVideo skips the released loader.
			mThumbnailLoader.release();
			mThumbnailLoader = null;
		}
	}

	@Override
	public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
		mThumbnailLoader = youTubeThumbnailLoader;
		mThumbnailLoader.setOnThumbnailLoadedListener(this);
		// Loads whichever video was bound most recently, since the binding can change while
		// initialize is pending.
		mThumbnailLoader.setVideo(mVideo.getYoutubeVideoID());
	}

	@Override
	public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
		mThumbnailLoader = null;
	}

	@Override
	public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
		Log.d(TAG, "onThumbnailLoaded: Finished loading");
	}

	@Override
	public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
		Log.e(TAG, "onThumbnailError: " );
	}
}
