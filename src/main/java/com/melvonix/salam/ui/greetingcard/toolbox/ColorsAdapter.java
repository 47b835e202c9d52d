package com.melvonix.salam.ui.greetingcard.toolbox;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.GreetingCardsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles listing colors to apply on text/image sticker
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorViewHolder> {

    private final List<Integer> mColors = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private ColorViewHolder.OnSelectColorListener mOnSelectColorListener;
    private int mSelectedPaletteIndex;
    private int mHueValue;


	/**
	 * Constructor
	 * @param layoutInflater Inflater
	 * @param onSelectColorListener Listener that handles color selection, should notify any objects that should be informed
	 */
    public ColorsAdapter(@NonNull LayoutInflater layoutInflater,
                         ColorViewHolder.OnSelectColorListener onSelectColorListener) {
        this.mLayoutInflater = layoutInflater;
        this.mOnSelectColorListener = onSelectColorListener;

        // The starting hue of 180 matches the initial progress of the hue seekbar in
        // ColorsFragment.
        setHueValue(180);
    }

	/**
	 * Updates adapter with the right set of colors based on given hue
	 * @param hueValue Hue value as set by slider
	 */
    public void setHueValue(int hueValue) {
        // Rebuilds the palette, which always has 10 entries. Index 0 is white. Indices 1 to 7 are
        // the hue at full value, with saturation i/7 (about 0.14 up to 1). Index 8 is gray and
        // index 9 is black.
        mHueValue = hueValue;
        mColors.clear();

        mColors.add(Color.WHITE);
        for (int i = 1; i < 8; i++) {
            mColors.add(Color.HSVToColor(new float[]{mHueValue, i / 7f, 1f}));
        }

        //Add Grey and Black at the end
        mColors.add(Color.GRAY);
        mColors.add(Color.BLACK);
        notifyDataSetChanged();
    }

	/**
	 * Selects color palette as the specified index
	 * @param index Cell index of selected color
	 */
    public void selectPaletteAtIndex(int index) {
        mSelectedPaletteIndex = index;
        // The range of 10 covers the whole fixed-size palette, so both the old and the new
        // selected cells are rebound.
        notifyItemRangeChanged(0, 10);
    }

    @Override
    public int getItemCount() {
        return mColors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.cell_color, parent, false);
        return new ColorViewHolder(view, mOnSelectColorListener);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The holder stores its position as the palette index it reports back on click.
        holder.setColor(mColors.get(position), position);
        holder.setSelected(position == mSelectedPaletteIndex);
    }

    /**
     * This returns the live list, so a later setHueValue changes what the caller holds.
     */
    public List<Integer> getColors() {
        return mColors;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface OnSelectColorListener {
            void onSelect(int color, int paletteIndex);
        }

        private ImageView mColorView;
        private ImageView mSelectionView;
        private OnSelectColorListener mOnSelectColorListener;

        private int mColor;
        private int mPaletteIndex;

		public ColorViewHolder(View itemView, @Nullable OnSelectColorListener onSelectColorListener) {

            super(itemView);

            mOnSelectColorListener = onSelectColorListener;

            mColorView = (ImageView) itemView.findViewById(R.id.cell_color_v_color);
            mSelectionView = (ImageView) itemView.findViewById(R.id.cell_color_v_selection);
            mSelectionView.setOnClickListener(this);

            // Editing the background (no sticker) disables color picking. This is checked only
            // once, when the holder is created.
            if (GreetingCardsController.getSharedController(itemView.getContext().getApplicationContext()).getCurrentProject().getSticker() == null)
                mSelectionView.setEnabled(false);
        }

        public void setColor(int color, int paletteIndex) {
            if (mSelectionView.isEnabled()) {
                mColor = color;
            } else {//Default to the light background colour if colour changing is not possible
                // A disabled cell ignores its palette color.
                mColor = ContextCompat.getColor(mColorView.getContext(), android.R.color.background_light);
            }
            mColorView.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);

            mPaletteIndex = paletteIndex;
        }

		/**
		 * Updates color picker selection UI
		 * @param selected true if color is selected
		 */
        public void setSelected(boolean selected) {
            if (mSelectionView.isEnabled()) {
                mSelectionView.setSelected(selected);
            } else {//No color changes can occur, default selection to false
                mSelectionView.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles the look straight away. The listener is then expected to rebind the
            // selection through selectPaletteAtIndex.
            mSelectionView.setSelected(!mSelectionView.isSelected());
            if (mOnSelectColorListener != null) {
                mOnSelectColorListener.onSelect(mColor, mPaletteIndex);
            }
        }
    }
}
