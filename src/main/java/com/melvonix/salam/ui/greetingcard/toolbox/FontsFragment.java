/*
 * Lets the user choose a font and a text size for the current project. onViewCreated fills
 * FontsAdapter with the shared controller's available fonts, highlights the controller's default
 * font, and loads the project's text size into a seek bar. onSelect writes a tapped font to the
 * project and then echoes it back to the adapter to move the highlight. The size bar is disabled
 * when the project has no sticker.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.Font;
import com.melvonix.salam.ui.greetingcard.GridSpacingItemDecoration;

/**
 * Handles the selection of fonts and editing font size for text stickers.
 */
public class FontsFragment extends SLMBaseFragment
        implements FontsAdapter.FontViewHolder.OnSelectFontListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "FontsFragment";

    private FontsAdapter mFontsAdapter;
    private RecyclerView mFontsRecyclerView;
    private SeekBar mTextSizeSeekBar;
    private TextView mTextSizeTextView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fonts, container, false);

        mTextSizeSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_fonts_sb_text_size);
        mTextSizeTextView = (TextView) rootView.findViewById(R.id.fragment_fonts_tv_text_size);
        mFontsRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_fonts_rv_fonts);

        mFontsAdapter = new FontsAdapter(inflater, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Two columns. The spacing is one scaled-density unit rounded up to whole pixels, so a
        // scaledDensity of 2.625 gives 3 pixels.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, LinearLayout.VERTICAL, false);
        mFontsRecyclerView.setLayoutManager(layoutManager);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(layoutManager.getSpanCount(), (int) Math.ceil(getContext().getResources().getDisplayMetrics().scaledDensity * 1.0f));
        mFontsRecyclerView.addItemDecoration(itemDecoration);

        // The fonts are loaded before the adapter is attached, so the first layout already has
        // them.
        mFontsAdapter.setAvailableFonts(GreetingCardsController.getSharedController(getContext()).getAvailableFonts());
        mFontsRecyclerView.setAdapter(mFontsAdapter);

        //Setup default font
        mFontsAdapter.setSelectedFont(GreetingCardsController.getSharedController(getContext()).getDefaultFont());

        //Text size initialisations
        mTextSizeSeekBar.setMax(42);
        // The bar's range of 0 to 42 is offset by 8, covering text sizes 8 to 50.
        mTextSizeSeekBar.setOnSeekBarChangeListener(this);

        GreetingCardsController.Project currProject = GreetingCardsController.getSharedController(getContext()).getCurrentProject();
        // A stored size of 20 sits at position 12. The listener is already attached, but this call
        // arrives with fromUser false and writes nothing.
        mTextSizeSeekBar.setProgress(currProject.getTextSizeValue() - 8);
        mTextSizeTextView.setText(String.format("%d", currProject.getTextSizeValue()));

        //Disable text size manipulation for background
        if (GreetingCardsController.getSharedController(getActivity()).getCurrentProject().getSticker() == null)
            mTextSizeSeekBar.setEnabled(false);
    }

    @Override
    public void onSelect(Font font) {
        // The project is updated first, then the highlight moves to the tapped font.
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().setFont(font);
        mFontsAdapter.setSelectedFont(font);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Reverses the offset: position 12 is shown and stored as 20.
            mTextSizeTextView.setText(String.format("%d", progress + 8));
            GreetingCardsController.getSharedController(getContext()).getCurrentProject().setTextSizeValue(progress + 8);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
