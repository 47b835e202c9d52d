/*
 * Shows the available fonts as selectable cells, each drawn in its own typeface, and keeps one
 * font highlighted. The fragment supplies the list with setAvailableFonts and the highlight with
 * setSelectedFont, which refreshes only the rows of the old and new selection. Taps go to
 * OnSelectFontListener, and the adapter does not change its selection by itself, so the listener
 * has to call setSelectedFont back. Cells are disabled when the current project has no sticker.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles listing fonts for user to apply on text sticker
 */
public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.FontViewHolder> {

    /**
     * The adapter's own copy of the font list, replaced as a whole by setAvailableFonts.
     */
    private final List<Font> mAvailableFonts = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private FontViewHolder.OnSelectFontListener mOnSelectFontListener;
    /**
     * Compared by reference in onBindViewHolder.
     */
    private Font mSelectedFont;

    /**
     * Constructor
     *
     * @param layoutInflater       Inflater
     * @param onSelectFontListener Listener that handles font selection, should notify any objects that should be informed
     */
    public FontsAdapter(@NonNull LayoutInflater layoutInflater,
                        FontViewHolder.OnSelectFontListener onSelectFontListener) {
        this.mLayoutInflater = layoutInflater;
        this.mOnSelectFontListener = onSelectFontListener;
    }

    /**
     * Sets available fonts for font list
     *
     * @param fonts Set of fonts to list
     */
    public void setAvailableFonts(@Nullable List<Font> fonts) {
        // The elements are copied, so later changes to the caller's list are not seen; a null
        // argument leaves the list empty.
        mAvailableFonts.clear();
        if (fonts != null) {
            mAvailableFonts.addAll(fonts);
        }
        notifyDataSetChanged();
    }

    /**
     * Selects font for UI selection
     *
     * @param selectedFont Font to select
     */
    public void setSelectedFont(Font selectedFont) {
        // Both the old row and the new row are rebound, so the highlight moves without redrawing
        // the whole list.
        Font previouslySelectedFont = mSelectedFont;
        mSelectedFont = selectedFont;
        if (previouslySelectedFont != null) {
            // indexOf matches with equals, while binding matches by reference.
            int unselectedIndex = mAvailableFonts.indexOf(previouslySelectedFont);
            notifyItemChanged(unselectedIndex);
        }

        int selectedIndex = mAvailableFonts.indexOf(mSelectedFont);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.cell_font, parent, false);
        return new FontViewHolder(view, mOnSelectFontListener);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // Reference equality: only the exact instance passed to setSelectedFont is highlighted.
        boolean isSelected = (mSelectedFont == mAvailableFonts.get(position));
        holder.setFont(mAvailableFonts.get(position), isSelected);
    }

    @Override
    public int getItemCount() {
        return mAvailableFonts.size();
    }

    static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameTextView;
        private View mSelectionView;
        private OnSelectFontListener mOnSelectFontListener;

        private Font mFont;

		/**
		 * The enabled state is fixed when the holder is created, from the project's sticker at
		 * that moment.
		 */
		private FontViewHolder(View itemView, OnSelectFontListener onSelectFontListener) {
            super(itemView);

            this.mOnSelectFontListener = onSelectFontListener;

            mNameTextView = (TextView) itemView.findViewById(R.id.cell_font_tv_name);

            mSelectionView = itemView.findViewById(R.id.cell_font_v_selection);
            mSelectionView.setOnClickListener(this);

            //Disable font selection for background
            if (GreetingCardsController.getSharedController(itemView.getContext().getApplicationContext()).getCurrentProject().getSticker() == null)
                mSelectionView.setEnabled(false);
        }

		private void setFont(@NonNull Font font, boolean isSelected) {
            // A recycled holder reloads the typeface and name only when it is bound to a different
            // font instance.
            if (mFont != font) {
                mFont = font;
                mNameTextView.setTypeface(mFont.getTypeface());
                mNameTextView.setText(mFont.getName());
            }

            if (mSelectionView.isEnabled()) {
                mSelectionView.setSelected(isSelected);
            } else {//No font changing can occur, default selection to false
                mSelectionView.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles the highlight at once for feedback. The listener's call to setSelectedFont
            // then rebinds the rows to the real selection.
            mSelectionView.setSelected(!mSelectionView.isSelected());
            if (mOnSelectFontListener != null) {
                mOnSelectFontListener.onSelect(mFont);
            }
        }

        public interface OnSelectFontListener {

            void onSelect(@NonNull Font font);
        }
    }
}
