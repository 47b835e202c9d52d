/*
 * Shows stickers in a RecyclerView, one cell each with a description, a message and an image
 * loaded from the sticker's art URL, and highlights at most one selected sticker. The adapter
 * keeps its own copy of the list, which setStickers replaces. Each bound holder gets its sticker
 * plus a flag saying whether it is the selected one. A tap on a cell's selection view toggles its
 * highlight at once and passes the sticker to the listener; the fragment's listener then calls
 * setSelectedSticker so the old and new selected rows are redrawn.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.model.greetingcard.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The StickersAdapter populates the stickers list.
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerDetailViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The adapter owns this copy: entries are copied in, so later changes to a caller's list show
     * only after setStickers is called.
     */
    private final List<Sticker> mStickers = new ArrayList<>();
    private StickerDetailViewHolder.OnSelectStickerListener mOnSelectStickerListener;
    /**
     * Compared by reference in onBindViewHolder, so it must be the very instance held in the list
     * for its row to be highlighted; null means nothing is selected.
     */
    private Sticker mSelectedSticker;

    /**
     * Constructor.
     *
     * @param layoutInflater         the LayoutInflater
     * @param stickers               the list of stickers to display
     * @param onSelectStickerListener the listener of the sticker list
     */
    public StickersAdapter(final LayoutInflater layoutInflater, @NonNull final List<Sticker> stickers,
                                   @Nullable final StickerDetailViewHolder.OnSelectStickerListener onSelectStickerListener) {
        super();
        mLayoutInflater = layoutInflater;
        // Copies the entries rather than keeping the caller's list; a null list leaves the adapter
        // empty despite the @NonNull annotation.
        mStickers.clear();
        if (stickers != null) {
            mStickers.addAll(stickers);
        }
        mOnSelectStickerListener = onSelectStickerListener;
    }

    /**
     * Sets the list of stickers.
     *
     * @param stickers the list of stickers
     */
    public void setStickers(@Nullable final List<Sticker> stickers) {
        mStickers.clear();
        if (stickers != null) {
            mStickers.addAll(stickers);
        }
        // The new list may differ in size and order, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Sets the selected sticker.
     *
     * @param selectedSticker the selected sticker
     */
    public void setSelectedSticker(@NonNull final Sticker selectedSticker) {
        // With a previous selection, only the two affected rows are rebound; for example, moving
        // from index 2 to index 5 calls notifyItemChanged(2) and then notifyItemChanged(5). With
        // no previous selection, the new index is not looked up and all rows are rebound.
        final Sticker previouslySelected = mSelectedSticker;
        mSelectedSticker = selectedSticker;
        if (previouslySelected != null) {
            final int previousSelectedIndex = mStickers.indexOf(previouslySelected);
            notifyItemChanged(previousSelectedIndex);

            final int selectedIndex = mStickers.indexOf(mSelectedSticker);
            notifyItemChanged(selectedIndex);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    @Override
    public StickerDetailViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the parent's context and hands the adapter's listener to every new holder.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.cell_sticker, parent, false);
        return new StickerDetailViewHolder(view, mOnSelectStickerListener);
    }

    @Override
    public void onBindViewHolder(final StickerDetailViewHolder holder, final int position) {
        // Reference equality, not equals(), decides whether the row is highlighted.
        boolean isSelected = (mSelectedSticker == mStickers.get(position));
        holder.setSticker(mStickers.get(position), isSelected);
    }

    /**
     * The inner class represents a sticker item.
     */
    static class StickerDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mDescriptionTextView;
        private TextView mMessageTextView;
        private ImageView mStickerImageView;
        private View mSelectionView;
        private Sticker mSticker;
        private OnSelectStickerListener mOnSelectStickerListener;

        /**
         * Constructor.
         *
         * @param itemView                the view to render the sticker.
         * @param listener                the listener for sticker.
         */
        public StickerDetailViewHolder(@NonNull final View itemView, @Nullable OnSelectStickerListener listener) {
            super(itemView);
            mOnSelectStickerListener = listener;
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.cell_sticker_tv_description);
            mMessageTextView = (TextView) itemView.findViewById(R.id.cell_sticker_tv_message);
            mStickerImageView = (ImageView) itemView.findViewById(R.id.cell_sticker_iv_sticker);
            mSelectionView = itemView.findViewById(R.id.cell_sticker_v_selection);
            mSelectionView.setOnClickListener(this);
        }

        /**
         * Sets the details of a sticker.
         *
         * @param sticker  sticker to set
         * @param selected whether the sticker is selected
         */
        public void setSticker(final Sticker sticker, boolean selected) {
            // A recycled holder that gets a different sticker has its image cleared before the new
            // URL is given to the image loader.
            if (mSticker != sticker) {
                mStickerImageView.setImageBitmap(null);
            }
            mSticker = sticker;
            mDescriptionTextView.setText(mSticker.getDescription());
            mMessageTextView.setText(mSticker.getMessage());
            APTVolleyImageUtils.setImage(mSticker.getJawiArtImageUrl(), mStickerImageView);
            mSelectionView.setSelected(selected);
        }

        @Override
        public void onClick(View view) {
            // The highlight flips locally before the listener runs; after the listener calls
            // setSelectedSticker, the rebind sets it again from the selected sticker.
            mSelectionView.setSelected(!mSelectionView.isSelected());
            if (mOnSelectStickerListener != null) {
                mOnSelectStickerListener.onSelect(mSticker);
            }
        }

        /**
         * Interface for sticker click.
         */
        public interface OnSelectStickerListener {

            /**
             * Receives the sticker last bound to the tapped holder.
             */
            void onSelect(@NonNull final Sticker sticker);

        }
    }
}
