/*
 * Lets the user pick a colour for the current project from a ten-cell palette grid, and shift the
 * palette's hue with a seek bar. ColorsAdapter builds the palette and reports taps through
 * onSelect, which records the palette index and writes the colour into the shared project. A hue
 * change rebuilds the palette and reapplies the selected index, so the selection is tracked by
 * position, not by colour. The default selection follows the lightness of the card background.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.GreetingCardsController;

/**
 * Handles the selection of colors to apply on text/image stickers.
 */
public class ColorsFragment extends SLMBaseFragment
        implements ColorsAdapter.ColorViewHolder.OnSelectColorListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "ColorsFragment";

    private int mColor;
    /**
     * Index into the adapter's colour list: 0 is white, 1 to 7 are hue shades, 8 is grey and 9 is
     * black, so 9 picks black.
     */
    private int mSelectedPaletteIndex = 9;//Second row, last cell ([1][4])
    private ColorsAdapter mColorsAdapter;
    private RecyclerView mColorsRecyclerView;

    private SeekBar mHueSeekBar;
    private View mHueValuesView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_colors, container, false);

        mColorsRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_colors_rv_colors);

        mHueSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_colors_sb_hue);
        mHueValuesView = rootView.findViewById(R.id.fragment_colors_v_hue_values);

        // Created here and attached in onViewCreated. Its constructor already builds the palette
        // at hue 180.
        mColorsAdapter = new ColorsAdapter(inflater, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Five columns lay the ten colours out in two rows.
        mColorsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, LinearLayout.VERTICAL, false));
        mColorsRecyclerView.setAdapter(mColorsAdapter);
        setupHueBar();

        //Default selections based on project overlay (Black on a white background, white on a black background, default black)
        if (GreetingCardsController.getSharedController(getContext()).getCurrentProject().
                getCardBackground().hasLightBackground()) {
            // Black on a light background; otherwise white, which is index 0.
            mSelectedPaletteIndex = 9;
        } else {
            mSelectedPaletteIndex = 0;
        }

        mColorsAdapter.selectPaletteAtIndex(mSelectedPaletteIndex);
    }

    private void setupHueBar() {
        // The range 0 to 360 gives one step per degree of hue. Starting at 180 matches the
        // adapter's initial hue.
        mHueSeekBar.setMax(360);
        mHueSeekBar.setProgress(Math.round(180));
        // The listener is attached after setProgress, so the starting position does not trigger
        // onProgressChanged.
        mHueSeekBar.setOnSeekBarChangeListener(this);

        int[] hueValues = new int[7];
        // Integer division gives 60, so the seven stops are hues 0, 60, 120 and so on up to 360,
        // closing the wheel back on red.
        float incrementStep = 360 / (hueValues.length - 1);
        for (int i = 0; i < hueValues.length; i++) {
            hueValues[i] = Color.HSVToColor(new float[]{(incrementStep * i), 1f, 1f});
        }

        // Create colour gradient container from hue colour values
        LinearGradient hueGradient = new LinearGradient(0, 0,
                getContext().getResources().getDisplayMetrics().widthPixels,
                0, hueValues, null, Shader.TileMode.MIRROR);
        // The gradient spans the screen width. A rectangle painted with it becomes the strip
        // behind the hue bar.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(hueGradient);

        // setBackground exists from Jelly Bean onward; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mHueValuesView.setBackground(shapeDrawable);
        } else {
            mHueValuesView.setBackgroundDrawable(shapeDrawable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, whether from the user or not. The fixed entries (white,
        // grey and black) keep their colour at any hue.
        mColorsAdapter.setHueValue(progress);
        //Apply adjusted hue value on selected colour
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().setColor(mColorsAdapter.getColors().get(mSelectedPaletteIndex));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSelect(int color, int paletteIndex) {
        mColor = color;
        mSelectedPaletteIndex = paletteIndex;
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().setColor(mColor);
        mColorsAdapter.selectPaletteAtIndex(mSelectedPaletteIndex);
    }
}
