/*
 * Shows one audio option's Jawi text and transliteration on a page that plays the option's sound
 * when tapped anywhere. The option travels as an enum ordinal in the fragment arguments:
 * newInstance sets it and onCreate reads it back. updateDisplay needs the option to be set before
 * it fills the views. onPause stops any playback and onDestroy frees the last player.
 */
package com.melvonix.salam.ui.tasbih;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.TasbihController;

/**
 * Provide different audio and its transliteration
 */
public class AudioOptionFragment extends SLMBaseFragment {

    /**
     * Argument key holding the AudioOption ordinal, not the enum value itself.
     */
    private static final String ARG_AUDIO_OPTION = "audioOption";

    private TextView mJawiTextView;
    private TextView mTransliterationTextView;
    private TextView mPlayTextView;

    private MediaPlayer mMediaPlayer;

    private TasbihController.AudioOption mAudioOption;

    public static AudioOptionFragment newInstance(TasbihController.AudioOption audioOption) {

        AudioOptionFragment fragment = new AudioOptionFragment();

        // Put all the arguments
        Bundle args = new Bundle();
        // The ordinal maps back to the same option only while AudioOption keeps its declaration
        // order, since onCreate indexes values() with it.
        args.putInt(ARG_AUDIO_OPTION, audioOption.ordinal());   // Put enumeration ordinal
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key falls back to ordinal 0, the first option; without any arguments the
            // option stays null.
            mAudioOption = TasbihController.AudioOption.values()[getArguments().getInt(ARG_AUDIO_OPTION, 0)];
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_option, container, false);

        // Find views for controls
        mJawiTextView = (TextView) view.findViewById(R.id.fragment_audio_option_tv_jawi);
        mTransliterationTextView = (TextView) view.findViewById(R.id.fragment_audio_option_tv_transliteration);
        mPlayTextView = (TextView) view.findViewById(R.id.fragment_audio_option_tv_play);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add shadow to improve readability
        mJawiTextView.setShadowLayer(12.0f, 0.0f, 0.0f, Color.BLACK);
        mTransliterationTextView.setShadowLayer(12.0f, 0.0f, 0.0f, Color.BLACK);
        mPlayTextView.setShadowLayer(12.0f, 0.0f, 0.0f, Color.BLACK);

        // Make the play text view 80% visible
        mPlayTextView.setAlpha(0.8f);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release the player of the previous tap, then prepare a new one with the selected media
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = new MediaPlayer();
                try {
                    // Builds an android.resource URI from the package name and the option's
                    // resource id, a form setDataSource accepts for bundled media.
                    Uri soundEffectUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + mAudioOption.getAudioResource());
                    mMediaPlayer.setDataSource(getContext(), soundEffectUri);
                    // Plays on the alarm stream, so loudness follows the alarm volume rather than
                    // the media volume.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // Synchronous prepare: the tap handler waits for the file to load. Any failure
                    // here or above skips playback and tracking and only prints the stack trace.
                    mMediaPlayer.prepare();

                    mMediaPlayer.seekTo(0);
                    mMediaPlayer.start();

                    // Send tracking information that the user has played an audio
                    trackUserAction("Tasbih Digital", mAudioOption.getTransliteration(), mAudioOption.getTransliteration());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Make sure the media player is not playing
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Stopped, not released: the player is kept until the next tap or onDestroy frees it.
            mMediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void updateDisplay() {
        mJawiTextView.setText(mAudioOption.getJawiString());
        mTransliterationTextView.setText(mAudioOption.getTransliteration());
    }

}
