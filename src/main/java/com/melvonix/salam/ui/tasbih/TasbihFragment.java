/*
 * Runs a digital tasbih counter. Each tap on the tasbih button increments the TasbihController
 * total, and every 33rd count vibrates and, if sound is enabled, plays a short effect. A swipeable
 * pager of audio options sits above the counter, and settling on a page fades in that option's
 * background image. updateDisplay redraws the sound icon, progress view, total and the N/33 label
 * from the controller after every change. The controller holds the count and sound setting; the
 * fragment keeps no count of its own.
 */
package com.melvonix.salam.ui.tasbih;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.TasbihController;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class TasbihFragment extends SLMBaseFragment {

    public static final String TAG = "TasbihFragment";

    /**
     * Created for each fragment in onCreate from the context; updateDisplay reads the count and
     * the sound setting from it on every redraw.
     */
    private TasbihController mTasbihController;

    private ImageView mAudioBackgroundImageView;
    private ViewPager mTypesViewPager;
    private InkPageIndicator mTypesPageIndicator;
    private ImageButton mResetButton;
    private ImageButton mSoundButton;
    private Button mTasbihButton;

    private TasbihProgressView mTasbihProgressView;
    private TextView mTasbihProgressTextView;
    private TextView mTotalCountTextView;

    /**
     * Player for the 33-count effect. It is created on the first signal with sound enabled and
     * reused after that, and stays null if preparing fails.
     */
    private MediaPlayer mMediaPlayer;

    private AudioOptionsPagerAdapter mAudioOptionsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTasbihController = new TasbihController(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasbih, container, false);

        mAudioBackgroundImageView = (ImageView) view.findViewById(R.id.fragment_tasbih_iv_audio_background);
        mTypesViewPager = (ViewPager) view.findViewById(R.id.fragment_tasbih_vp_type);
        mTypesPageIndicator = (InkPageIndicator) view.findViewById(R.id.fragment_tasbih_page_indicator);

        mResetButton = (ImageButton) view.findViewById(R.id.fragment_tasbih_btn_reset);
        mSoundButton = (ImageButton) view.findViewById(R.id.fragment_tasbih_btn_sound);
        mTasbihButton = (Button) view.findViewById(R.id.fragment_tasbih_btn_tasbih);

        mTasbihProgressView = (TasbihProgressView) view.findViewById(R.id.fragment_tasbih_progress);
        mTotalCountTextView = (TextView) view.findViewById(R.id.fragment_tasbih_tv_total);
        mTasbihProgressTextView = (TextView) view.findViewById(R.id.fragment_tasbih_tv_progress);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure the view pager presenting options of the audio to be played
        mAudioOptionsAdapter = new AudioOptionsPagerAdapter(getChildFragmentManager());
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mTypesViewPager.setAdapter(mAudioOptionsAdapter);

        mTypesPageIndicator.setViewPager(mTypesViewPager);
        mTypesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Determine when the scroller is stopped
                if (positionOffsetPixels == 0) {
                    // Zero pixels of offset means the pager rests on a page, so the background
                    // fades back to fully opaque over 300 ms.
                    mAudioBackgroundImageView.animate().alpha(1.0f).setDuration(300).start();
                } else {
                    // While dragging, opacity falls as the page moves: at offset 0.25 it is 0.75,
                    // nearing zero as the next page arrives.
                    mAudioBackgroundImageView.setAlpha(1.0f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Change the background image
                mAudioBackgroundImageView.setImageResource(TasbihController.AudioOption.values()[position].getBackgroundResource());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Button to control volume
        mSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackUserAction("Tasbih Digital", "Volume", "Volume");

                // Toggle the setting that determine the effect
                mTasbihController.toggleSoundEffectEnabled();
                // Refreshes so the sound button icon matches the new setting.
                updateDisplay();
            }
        });

        // Button to reset data
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display an alert dialog for user to confirm
                new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setTitle(R.string.tasbih_reset_title)
                        .setMessage(R.string.tasbih_reset_message)
                        .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setCancelable(false) keeps back presses and outside taps from
                                // closing the dialog, so the user must pick one of the two
                                // buttons.
                                trackUserAction("Tasbih Digital", "Reset Button", "Batal");

                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.action_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trackUserAction("Tasbih Digital", "Reset Button", "Reset");

                                // The count is cleared only here, after confirmation;
                                // updateDisplay then redraws from the controller's reset state.
                                mTasbihController.reset();
                                updateDisplay();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Button tasbih
        mTasbihButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase the count
                mTasbihController.incrementTotalCount();

                // Update the progress view
                mTasbihProgressView.setCurrentStep(mTasbihController.getTotalCount());

                // If tasbih count is a positive multiple of 33, provide indication to signal it reaches 33
                if (mTasbihController.getTotalCount() > 0 && mTasbihController.getTotalCount() % 33 == 0) {
                    // For example, counts 33, 66 and 99 pass the check above and 34 does not; the
                    // first test excludes count 0. The vibration lasts 500 milliseconds.
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);

                    if (mTasbihController.isSoundEffectEnabled()) {
                        // Ensure that the media player is ready for playback
                        if (mMediaPlayer == null) {
                            prepareMediaPlayer();
                        }
                        // A player that failed to prepare stays null, and this signal is silent.
                        if (mMediaPlayer != null) {
                            // Rewinding first replays the effect from its start, even if an
                            // earlier play has not ended.
                            mMediaPlayer.seekTo(0);
                            mMediaPlayer.start();
                        }
                    }

                }

                // Redraws after each tap so the total and the N/33 label follow the new count.
                updateDisplay();
            }
        });

        // First draw from the controller's stored state, before any tap.
        updateDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host is cast to SLMBaseActivity on the next line, so this fragment must be hosted by
        // one.
        getActivity().setTitle(R.string.menu_tasbih);
        ((SLMBaseActivity) getActivity()).setScreenName("Tasbih Digital");

        setBackgroundBitmap(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the view pager and its page indicator
        if (mTypesViewPager != null) {
            // The null check skips this when no view exists; a fresh adapter is built because
            // onPause cleared the previous one.
            mAudioOptionsAdapter = new AudioOptionsPagerAdapter(getChildFragmentManager());
            mTypesViewPager.setAdapter(mAudioOptionsAdapter);

            mTypesPageIndicator.setViewPager(mTypesViewPager);
            // Points the indicator at the first page after the rebuild.
            mTypesPageIndicator.onPageSelected(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detach the page adapter and reattach again on resume
        if (mTypesViewPager != null) {
            mTypesViewPager.setAdapter(null);
            // mAudioOptionsAdapter stays null from here until onResume.
            mAudioOptionsAdapter = null;
        }
    }


    private void prepareMediaPlayer() {
        // The player is stored in mMediaPlayer only after prepare succeeds. On failure the
        // exception is printed and the next 33-count signal tries again.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // Raw resource id of the sound effect
            Uri soundEffectUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.tasbih_count);
            mediaPlayer.setDataSource(getContext(), soundEffectUri);
            // Synchronous prepare; no stream type is set, so the player's default stream is used.
            mediaPlayer.prepare();

            mMediaPlayer = mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDisplay() {
        mSoundButton.setImageResource(mTasbihController.isSoundEffectEnabled() ? R.drawable.ic_sound_on : R.drawable.ic_sound_mute);

        // The progress view gets the raw total, not the position within the current 33.
        mTasbihProgressView.setCurrentStep(mTasbihController.getTotalCount());
        mTotalCountTextView.setText(String.format("%d", mTasbihController.getTotalCount()));

        // A positive multiple of 33 shows 33/33 instead of 0/33: at 66 the label reads 33/33, at
        // 67 it reads 1/33, and at 0 it reads 0/33.
        if (mTasbihController.getTotalCount() > 0 && mTasbihController.getTotalCount() % 33 == 0) {
            mTasbihProgressTextView.setText("33/33");
        } else {
            mTasbihProgressTextView.setText(String.format("%d/33", mTasbihController.getTotalCount() % 33));
        }
    }
}
