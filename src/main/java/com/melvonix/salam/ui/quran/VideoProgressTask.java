/*
 * Polls the player every 5 seconds on its own thread and sends at most one progress event per
 * pass, for the highest band reached: above 80% sends Video Complete, then 75%, 50% and 25%, and
 * below 25% sends nothing. QuranFragment starts one task per played video and calls stop from
 * videoStopped. Any exception, including an interrupted sleep, also ends the loop.
 */
package com.melvonix.salam.ui.quran;

import com.melvonix.salam.model.Video;
import com.google.android.youtube.player.YouTubePlayer;

public class VideoProgressTask implements Runnable {

    private Video mVideo;
    private YouTubePlayer mYouTubePlayer;
    private QuranFragment mQuranFragment;
    /**
     * Set by stop and read once per pass at the top of the loop, so a pass already under way
     * finishes with its sleep.
     */
    private boolean isVideoStopped = false;

    public VideoProgressTask(Video video, YouTubePlayer youTubePlayer, QuranFragment quranFragment) {
        mVideo = video;
        mYouTubePlayer = youTubePlayer;
        mQuranFragment = quranFragment;
    }

    @Override
    public void run() {
        while(!isVideoStopped){
            try{
                // Example: 30 s into a 60 s video gives 0.5, so the 50% event is sent, and it is
                // sent again on each pass while playback stays in that band.
                float currentProgress = (float)mYouTubePlayer.getCurrentTimeMillis() / mYouTubePlayer.getDurationMillis();
                if (currentProgress > 0.8){
                    mQuranFragment.trackVideoProgress("Video Complete", mVideo.getTitle(), mVideo.getYoutubeVideoID());
                } else if (currentProgress >= 0.75) {
                    mQuranFragment.trackVideoProgress("Video Progress 75%", mVideo.getTitle(), mVideo.getYoutubeVideoID());
                } else if (currentProgress >= 0.5) {
                    mQuranFragment.trackVideoProgress("Video Progress 50%", mVideo.getTitle(), mVideo.getYoutubeVideoID());
                } else if (currentProgress >= 0.25) {
                    mQuranFragment.trackVideoProgress("Video Progress 25%", mVideo.getTitle(), mVideo.getYoutubeVideoID());
                }

                // sleep after updating analytics
                Thread.sleep(5000);
            } catch (IllegalStateException e){
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public void stop() {
        isVideoStopped = true;
    }
}
