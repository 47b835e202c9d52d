/*
 * Edits the current project's opacity, shadow and blur through three seek bars, and shows each
 * value in a text label. onCreateView looks up the views. onViewCreated then sets the listeners
 * and maxima and calls updateDisplay, which loads the values from the project held by the shared
 * GreetingCardsController. Each user drag writes straight back to that same project object, so the
 * fragment keeps no settings of its own. The opacity and shadow rows are hidden when the project
 * has no sticker.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.GreetingCardsController;

/**
 * Handles the display and editing of card settings: opacity, shadow, blur.
 */
public class CardSettingsFragment extends SLMBaseFragment
        implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "CardSettingsFragment";

    /**
     * Whole rows, so hiding one removes both its bar and its label.
     */
    private ViewGroup mOpacityViewGroup;
    private ViewGroup mShadowViewGroup;
    private SeekBar mOpacitySeekbar;
    private SeekBar mShadowSeekbar;
    private SeekBar mBlurSeekbar;

    private TextView mOpacityTextView;
    private TextView mShadowTextView;
    private TextView mBlurTextView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_settings, container, false);

        //Opacity and Shadow layout
        mOpacityViewGroup = (ViewGroup) rootView.findViewById(R.id.fragment_card_settings_vg_opacity);
        mShadowViewGroup = (ViewGroup) rootView.findViewById(R.id.fragment_card_settings_vg_shadow);

        //Acquire seekbars
        mOpacitySeekbar = (SeekBar) rootView.findViewById(R.id.fragment_card_settings_sb_opacity);
        mShadowSeekbar = (SeekBar) rootView.findViewById(R.id.fragment_card_settings_sb_shadow);

        mBlurSeekbar = (SeekBar) rootView.findViewById(R.id.fragment_card_settings_sb_blur);

        //Acquire text views
        mOpacityTextView = (TextView) rootView.findViewById(R.id.fragment_card_settings_tv_opacity);
        mShadowTextView = (TextView) rootView.findViewById(R.id.fragment_card_settings_tv_shadow);
        mBlurTextView = (TextView) rootView.findViewById(R.id.fragment_card_settings_tv_blur);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Set listeners on seekbars
        mOpacitySeekbar.setOnSeekBarChangeListener(this);
        mShadowSeekbar.setOnSeekBarChangeListener(this);
        mBlurSeekbar.setOnSeekBarChangeListener(this);

        // The maxima are set before updateDisplay because setProgress clamps to the current
        // maximum. The ranges are opacity 0 to 100 and shadow and blur 0 to 24.
        mOpacitySeekbar.setMax(100);

        mShadowSeekbar.setMax(24);
        mBlurSeekbar.setMax(24);

        //Initialize seekbars with card settings values
        updateDisplay();
    }

    /**
     * Pushes the project's stored values into the bars and labels. The onProgressChanged calls
     * this triggers arrive with fromUser false, so nothing is written back to the project.
     */
    private void updateDisplay() {

        GreetingCardsController.Project project = GreetingCardsController.getSharedController(getContext()).getCurrentProject();

        mOpacitySeekbar.setProgress(project.getOpacityValue());
        mShadowSeekbar.setProgress(project.getShadowValue());

        // Blur is stored one higher than the bar position. A stored blur of 1 sits at position 0,
        // so the bar spans stored values 1 to 25.
        mBlurSeekbar.setProgress(project.getBlurValue() - 1);

        // Opacity is shown as its raw value. The shadow and blur labels show value / 24 as a
        // truncated percentage: a shadow of 10 gives 41.67, shown as 41.
        mOpacityTextView.setText(String.format("%d", project.getOpacityValue()));
        //Text views display adjusted shadow/blur value
        mShadowTextView.setText(String.format("%d", (int) ((project.getShadowValue() / 24f) * 100)));
        mBlurTextView.setText(String.format("%d", (int) ((project.getBlurValue() / 24f) * 100)));

        //Hide opacity and shadow controls for background
        if (GreetingCardsController.getSharedController(getActivity()).getCurrentProject().getSticker() == null) {
            // A null sticker means the background is being edited; the blur row stays available.
            mOpacityViewGroup.setVisibility(View.GONE);
            mShadowViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touches are saved to the project. Programmatic setProgress calls from updateDisplay
        // arrive with fromUser false and are ignored.
        if (fromUser) {
            // Bars are told apart by identity, and any bar other than opacity or shadow falls
            // through to the blur branch. That branch adds one before storing, so position 5
            // stores a blur of 6.
            if (seekBar == mOpacitySeekbar) {
                //Changes to opacity value
                GreetingCardsController.getSharedController(getContext()).getCurrentProject().setOpacityValue(progress);

                mOpacityTextView.setText(String.format("%d", progress));
            } else if (seekBar == mShadowSeekbar) {
                //Changes to shadow value
                GreetingCardsController.getSharedController(getContext()).getCurrentProject().setShadowValue(progress);
                //Show shadow value as a percentage of the maximum of 24
                mShadowTextView.setText(String.format("%d", (int) ((progress / 24f) * 100)));
            } else {
                //Changes to blur value
                GreetingCardsController.getSharedController(getContext()).getCurrentProject().setBlurValue(progress + 1);
                //Show blur value as a percentage of the maximum of 24
                mBlurTextView.setText(String.format("%d", (int) ((progress / 24f) * 100)));
            }
        }
    }

    /**
     * The listener interface requires the tracking callbacks; all handling happens on each
     * progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
