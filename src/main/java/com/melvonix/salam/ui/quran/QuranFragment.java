/*
 * Shows a day-by-day Quran video plan: a horizontal day strip picks a playlist, a vertical list
 * shows its videos, and an embedded YouTube player plays the one tapped. The day opened is the
 * controller's stored last playlist, or day 0 when none is stored, and picking a day stores it
 * again. Tapping a row swaps the day strip for the player, starts a VideoProgressTask thread and
 * marks the row playing; videoStopped undoes all of that and marks the video watched once past
 * 80%. The player can be used only after onInitializationSuccess has run, and until then a tap
 * shows the missing-YouTube dialog. Analytics events are sent at each playback step.
 */
package com.melvonix.salam.ui.quran;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.QuranPlanController;
import com.melvonix.salam.model.Playlist;
import com.melvonix.salam.model.Video;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;

public class QuranFragment extends SLMBaseFragment implements PlaylistVideosAdapter.OnPlaylistItemClickListener, QuranCalendarAdapter.CalendarListener, YouTubePlayer.OnInitializedListener, BaseAsyncController.OnUpdateListener {

	public static final String TAG = "QuranFragment";

	/**
	 * Screen actions, player actions and playback progress are sent under three separate analytics
	 * categories.
	 */
	private static String EVENT_CATEGORY = "Quran";
	private static String VIDEO_EVENT_CATEGORY = "Video Action";
	private static String VIDEO_PROGRESS_EVENT_CATEGORY = "Video Progress";

	private TextView mPlaylistDayTextView;
	private TextView mHariTextView;
	private RecyclerView mVideosRecyclerView;
	private ViewGroup mCalendarViewGroup;
	private LinearLayoutManager mCalendarLinearLayoutManager;
	private RecyclerView mCalendarRecyclerView;
	private ViewGroup mYoutubeView;
	private YouTubePlayerSupportFragment mYouTubeFragment;
	private YouTubePlayer mYouTubePlayer;
	private PlaylistVideosAdapter mPlaylistVideosAdapter;
	private QuranCalendarAdapter mQuranCalendarAdapter;
	private QuranPlanController mQuranPlanController;
	private Playlist mCurrentPlaylist;
	private Video mCurrentVideo;
	/**
	 * Set by the pause callback and cleared by the next play callback, so a resume event is sent
	 * only after a pause; videoStopped also clears it.
	 */
	private boolean mIsPaused = false;
	/**
	 * Stamped right after loadVideo returns; onLoaded subtracts it from the current time to report
	 * the load time in milliseconds.
	 */
	private long mVideoStartLoadTime = System.currentTimeMillis();
	/**
	 * Polling task of the video now playing; videoStopped calls its stop so that its thread leaves
	 * the loop.
	 */
	private VideoProgressTask mCurrentVideoProgressTask;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_quran, container, false);
		mPlaylistDayTextView = (TextView)view.findViewById(R.id.fragment_quran_tv_playlist_day);
		mHariTextView = (TextView)view.findViewById(R.id.quran_fragment_tv_hari);

		mCalendarViewGroup = (ViewGroup)view.findViewById(R.id.quran_fragment_vg_calendar);

		mCalendarLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		mCalendarRecyclerView = (RecyclerView)view.findViewById(R.id.quran_fragment_rv_calendar);
		mCalendarRecyclerView.setHasFixedSize(true);
		mCalendarRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mCalendarRecyclerView.setLayoutManager(mCalendarLinearLayoutManager);

		mVideosRecyclerView = (RecyclerView)view.findViewById(R.id.quran_fragment_rv_playlist);
		mVideosRecyclerView.setHasFixedSize(true);
		mVideosRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mVideosRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mYoutubeView = (ViewGroup)view.findViewById(R.id.fragment_quran_vg_youtube);


		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTransparentAppBar(false, false);
		getActivity().setTitle(R.string.title_activity_quran);
		((SLMBaseActivity)getActivity()).setScreenName(EVENT_CATEGORY);
		setBackgroundResource(R.drawable.bg_pattern);

		mQuranPlanController = QuranPlanController.getSharedInstance(getActivity());
		mQuranPlanController.registerListener(this);

		// A negative stored day means none was saved, so day 0 is used. The day number is written
		// onto the returned playlist because the header and the scroll below read it from there.
		if (mQuranPlanController.getUserLastPlaylist(getContext()) >= 0) {
			mCurrentPlaylist = mQuranPlanController.getPlaylistForDay(mQuranPlanController.getUserLastPlaylist(getContext()));
			mCurrentPlaylist.setDayNumber(mQuranPlanController.getUserLastPlaylist(getContext()));
		}
		else {
			mCurrentPlaylist = mQuranPlanController.getPlaylistForDay(0);
			mCurrentPlaylist.setDayNumber(0);
		}

		// Day numbers are zero-based, so stored day 0 shows as day 1.
		mPlaylistDayTextView.setText(getResources().getString(R.string.day_number, mCurrentPlaylist.getDayNumber() + 1));

		mQuranCalendarAdapter = new QuranCalendarAdapter(this);
		mCalendarRecyclerView.setAdapter(mQuranCalendarAdapter);
		// Day 0 skips the scroll; for stored day 5 the strip scrolls to position 3, two days
		// before the selected one.
		if (mCurrentPlaylist.getDayNumber() > 0) {
			mCalendarRecyclerView.scrollToPosition(mCurrentPlaylist.getDayNumber() - 2);
		}

		mPlaylistVideosAdapter = new PlaylistVideosAdapter(mCurrentPlaylist.getVideos(), this, this);
		mVideosRecyclerView.setAdapter(mPlaylistVideosAdapter);

		mYouTubeFragment = new YouTubePlayerSupportFragment();
		// The player fragment goes through this fragment's child fragment manager into the youtube
		// container, so it goes with this screen. Until initialize reports back through
		// onInitializationSuccess, mYouTubePlayer stays null.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_quran_vg_youtube, mYouTubeFragment).commit();
		mYouTubeFragment.initialize(getString(R.string.google_maps_key), this);

		// The day strip and the player take the same area in turns, and the strip shows until a
		// video is tapped.
		mCalendarViewGroup.setVisibility(View.VISIBLE);
		mYoutubeView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters it.
		mQuranPlanController.registerListener(this);
		// Only a stored day above 0 is passed to the calendar adapter; day 0 or no stored day
		// leaves the adapter's own current day.
		if (mQuranPlanController.getUserLastPlaylist(getContext()) > 0) {
			mQuranCalendarAdapter.setCurrentDay(mQuranPlanController.getUserLastPlaylist(getContext()));
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Any IllegalStateException from the player calls in this block is caught below, and
			// the player is then initialized again with no progress dialog.
			if (mYouTubePlayer != null && mYouTubePlayer.isPlaying()) {
				mYouTubePlayer.pause();
			}
			// Playback does not continue after leaving the screen, so the current video is
			// stopped: its row shows play again, a later tap plays it, and its progress tracking
			// ends.
			if (mCurrentVideo != null) {
				videoStopped(mCurrentVideo);
			}
			mYouTubeFragment.onPause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			reinitializeYoutubePlayerFragment(null);
		}
		// Still current only if the player was released above: its row's icon is reset to play,
		// since playback does not continue after leaving the screen.
		if (mCurrentVideo != null) {
			mCurrentVideo.setPlayStatus(false);
			mPlaylistVideosAdapter.notifyDataSetChanged();
		}
		// Paired with the registration in onResume, so controller updates reach this screen only
		// while it is resumed.
		mQuranPlanController.unregisterListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view makes its own list of rows, and with it their thumbnail loaders.
		mPlaylistVideosAdapter.releaseThumbnailLoaders();
	}

	/**
	 * Does nothing unless the given video is the one now playing, so a second stop callback for
	 * the same video changes nothing.
	 */
	private void videoStopped(Video video) {
		if (mCurrentVideo != null && mCurrentVideo == video) {
			// Fraction played: 48 s into a 60 s video gives 0.8, which is not above 0.8, so the
			// video counts as watched only past that point. A duration of 0 makes the ratio
			// Infinity or NaN.
			float currentProgress = (float)mYouTubePlayer.getCurrentTimeMillis() / mYouTubePlayer.getDurationMillis();
			if (currentProgress > 0.8) {
				mQuranPlanController.setVideoWatched(mCurrentVideo);
				trackVideoProgress("Video Complete", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
			}
			mCurrentVideo.setPlayStatus(false);
			mYouTubePlayer.pause();
			mPlaylistVideosAdapter.notifyDataSetChanged();
			// Gives the area back to the day strip, reversing the swap made in onClickVideo.
			mCalendarViewGroup.setVisibility(View.VISIBLE);
			mYoutubeView.setVisibility(View.INVISIBLE);
			trackVideoUserAction("Video Stop", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
			// Cleared only after the events above have read its title and ID.
			mCurrentVideo = null;
			mIsPaused = false;
			// stop only sets a flag; the task's thread leaves its loop once its current pass and
			// sleep end.
			if (mCurrentVideoProgressTask != null) {
				mCurrentVideoProgressTask.stop();
			}
		}
	}

	@Override
	public void onClickVideo(Video video) {

		// With no player yet, because it is still initializing or initialization failed, a tap
		// only shows the install prompt.
		if (mYouTubePlayer == null) {
			onYoutubePlayerNotFound();
		}
		else {
			trackUserAction(EVENT_CATEGORY, "Quran Playlist", video.getTitle());

			// Tapping the playing row stops it, while tapping another row first stops the current
			// one, so at most one video is current at a time.
			if (mCurrentVideo == video) {
				videoStopped(video);
			}
			else {
				if (mCurrentVideo != null) {
					videoStopped(mCurrentVideo);
				}
				mCurrentVideo = video;
				mCurrentVideo.setPlayStatus(true);
				mCalendarViewGroup.setVisibility(View.INVISIBLE);
				mYoutubeView.setVisibility(View.VISIBLE);
				// When loadVideo throws, a spinner is shown and the player is initialized again;
				// once ready, reinitializeYoutubePlayerFragment loads mCurrentVideo, which is
				// already set by then.
				try{
					mYouTubePlayer.loadVideo(mCurrentVideo.getYoutubeVideoID());
					mVideoStartLoadTime = System.currentTimeMillis();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					final ProgressDialog progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Sila Tunggu...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
					reinitializeYoutubePlayerFragment(progressDialog);


				}

				trackVideoUserAction("Video Play", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
				trackVideoProgress("Video Start", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
				// Each played video gets its own polling thread, and the previous thread was told
				// to stop by videoStopped above.
				mCurrentVideoProgressTask = new VideoProgressTask(mCurrentVideo, mYouTubePlayer, this);
				Thread progressTrackingThread = new Thread(mCurrentVideoProgressTask);
				progressTrackingThread.start();
			}
			// Redraws the rows so each play/stop icon follows its video's play status.
			mPlaylistVideosAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClickCalendar(int day) {
		// Replaces the shown playlist and stores the day, so the next onViewCreated reopens on it.
		// A video that is playing stays current.
		mCurrentPlaylist = mQuranPlanController.getPlaylistForDay(day);
		mPlaylistDayTextView.setText(getResources().getString(R.string.day_number, day + 1));
		mQuranPlanController.setUserLastPlaylist(getContext(), day);
		mPlaylistVideosAdapter.updateVideos(mCurrentPlaylist.getVideos());
		mQuranCalendarAdapter.setCurrentDay(day);
		trackUserAction(EVENT_CATEGORY, "Day Selection", String.valueOf(day));
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
		// Both the first initialize and reinitializeYoutubePlayerFragment end here, so every new
		// player gets these listeners.
		mYouTubePlayer = youTubePlayer;
		mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			@Override
			public void onFullscreen(boolean isFullscreen) {
				if (mCurrentVideo != null && isFullscreen) {
					trackVideoUserAction("Fullscreen", "Fullscreen", mCurrentVideo.getYoutubeVideoID());
					trackVideoProgress("Video Full Screen", "Video Full Screen", mCurrentVideo.getYoutubeVideoID());
				}
			}
		});
		mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onLoaded(String s) {
				// Time in milliseconds from the loadVideo call until the player reports the video
				// loaded, sent as a timing event.
				long videoLoadingTime = System.currentTimeMillis() - mVideoStartLoadTime;
				trackVideoProgress("Video Start", String.valueOf(videoLoadingTime), mCurrentVideo.getYoutubeVideoID(), "timingAction");
			}

			@Override
			public void onAdStarted() {

			}

			@Override
			public void onVideoStarted() {

			}

			@Override
			public void onVideoEnded() {
				// Reaching the end goes through the same stop path as a tap on the playing row.
				videoStopped(mCurrentVideo);
			}

			@Override
			public void onError(YouTubePlayer.ErrorReason errorReason) {
				Log.e(TAG, "YoutubePlayer onError: " + errorReason.toString());
			}
		});
		mYouTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
			@Override
			public void onPlaying() {
				// The first start after loading sends no resume event; only a play that follows a
				// pause does.
				if (mCurrentVideo != null && mIsPaused) {
					trackVideoUserAction("Video Resume", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
					mIsPaused = false;
				}
			}

			@Override
			public void onPaused() {
				if (mCurrentVideo != null) {
					trackVideoUserAction("Video Pause", mCurrentVideo.getTitle(), mCurrentVideo.getYoutubeVideoID());
					mIsPaused = true;
				}
			}

			@Override
			public void onStopped() {
				// Handled only while the player still reports playing and a video is current.
				if (mYouTubePlayer.isPlaying() && mCurrentVideo != null) {
					videoStopped(mCurrentVideo);
				}
			}

			@Override
			public void onBuffering(boolean b) {

			}

			@Override
			public void onSeekTo(int i) {

			}
		});
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
		Log.e("Error youtube player", youTubeInitializationResult.toString());
		onYoutubePlayerNotFound();
	}

	@Override
	public void onControllerUpdated(BaseAsyncController controller) {
        // Runs when the controller reports new data. With no playlist or an empty one, the stored
        // day is selected again through onClickCalendar, which fetches its playlist anew;
        // otherwise the adapter gets the current playlist's videos again.
        mPlaylistVideosAdapter.notifyDataSetChanged();
        if (mCurrentPlaylist == null || mCurrentPlaylist.getVideos().size() == 0){
            int lastPlayedDay = mQuranPlanController.getUserLastPlaylist(getContext());
            onClickCalendar(lastPlayedDay);
        } else {
            mPlaylistVideosAdapter.updateVideos(mCurrentPlaylist.getVideos());
        }


    }

	/**
	 * Offers the store page for the YouTube app; the OK button opens a market: link to it.
	 */
	private void onYoutubePlayerNotFound() {
		if (getActivity() != null || isVisible()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.error_message_youtube_missing).setTitle(R.string.error_title_youtube_missing).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final String url = "market://details?id=" + "com.google.android.youtube";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Initializes the same player fragment again after a player call threw IllegalStateException.
	 * On success it runs the main setup, closes the spinner when one was passed (onPause passes
	 * null) and reloads the current video if there is one; on failure it shows the missing-YouTube
	 * dialog.
	 */
	private void reinitializeYoutubePlayerFragment(final ProgressDialog progressDialog) {
		mYouTubeFragment.initialize(getString(R.string.google_maps_key), new YouTubePlayer.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
				QuranFragment.this.onInitializationSuccess(provider, youTubePlayer, b);
				if (progressDialog != null) {
					progressDialog.hide();
					progressDialog.dismiss();
				}
				if (mCurrentVideo != null) {
					mYouTubePlayer.loadVideo(mCurrentVideo.getYoutubeVideoID());
				}
			}

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
				QuranFragment.this.onInitializationFailure(provider, youTubeInitializationResult);
			}
		});

	}

	/**
	 * Sends a player action under the video category, with the YouTube video ID as assetId and
	 * "userAction" as the event type.
	 */
	protected void trackVideoUserAction(@NonNull String eventAction, @NonNull String eventLabel, @NonNull String assetId) {
		HashMap<String, Object> additionalAttributes = new HashMap<>();
		additionalAttributes.put("assetId", assetId);
		trackUserAction(VIDEO_EVENT_CATEGORY, eventAction, eventLabel, additionalAttributes, "userAction");
	}

	/**
	 * Progress events default to "userAction"; onLoaded passes "timingAction" for its load time.
	 */
	protected void trackVideoProgress(@NonNull String eventAction, @NonNull String eventLabel, @NonNull String assetId) {
		trackVideoProgress(eventAction, eventLabel, assetId, "userAction");
	}

	protected void trackVideoProgress(@NonNull String eventAction, @NonNull String eventLabel, @NonNull String assetId,  @NonNull String videoType) {
		HashMap<String, Object> additionalAttributes = new HashMap<>();
		additionalAttributes.put("assetId", assetId);
		trackUserAction(VIDEO_PROGRESS_EVENT_CATEGORY, eventAction, eventLabel, additionalAttributes, videoType);
	}

}
