/*
 * Lists greeting card backgrounds as thumbnail cells in the advertisement-aware base adapter, with
 * one advertisement slot. Rows come from a list supplied by the caller and can be replaced later
 * through setCardBackgrounds. Each CardBackgroundViewHolder loads its thumbnail through
 * APTVolleyImageUtils and reports taps to an optional selection listener. getAdvertisementPosition
 * places the advertisement, and the fragment's grid gives that position a full row.
 */
package com.melvonix.salam.ui.greetingcard;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.model.greetingcard.CardBackground;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.List;

public class CardBackgroundsAdapter extends BaseAdvertisementAdapter<CardBackground> {

    /**
     * May be null; each holder then ignores taps.
     */
    private CardBackgroundViewHolder.OnSelectCardBackgroundListener mOnSelectCardBackgroundListener;

    public CardBackgroundsAdapter(@NonNull List<CardBackground> cardBackgrounds,
                                  @Nullable CardBackgroundViewHolder.OnSelectCardBackgroundListener onSelectCardBackgroundListener,
                                  @Nullable DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        super(advertisementListener);
        mOnSelectCardBackgroundListener = onSelectCardBackgroundListener;
        // The list is handed straight to the base class as the items.
        setItems(cardBackgrounds);
    }

    public void setCardBackgrounds(List<CardBackground> cardBackgrounds) {
        setItems(cardBackgrounds);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch(viewType) {
            // Advertisement view type
            case VIEW_TYPE_ADVERTISEMENT: {
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
            }
            default: {
                // Inflated without a parent, so the layout parameters of the cell's root are not
                // applied from the parent.
                View view = View.inflate(parent.getContext(), R.layout.cell_card_background, null);
                viewHolder = new CardBackgroundViewHolder(view, mOnSelectCardBackgroundListener);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CardBackgroundViewHolder) {
            CardBackground background = getItem(position);
            ((CardBackgroundViewHolder)holder).setCardBackground(background);
        }
    }

    @Override
    public boolean shouldDisplayAdvertisement() {
        return true;
    }

    @Override
    public int getAdvertisementPosition() {
        // Lists of nine or fewer items show the advertisement first; longer lists place it at
        // position 9. In a three-column grid that is the start of the fourth row: 12 backgrounds
        // give rows 0–2, 3–5, 6–8, then the advertisement.
        return getItems().size() <= 9 ? 0 : 9;
    }

    /**
     * Square-ish thumbnail cell that remembers its bound background so a tap can report it.
     */
    public static class CardBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private OnSelectCardBackgroundListener mOnCardBackgroundSelectListener;
        private ImageView mBackgroundImageView;
        private CardBackground mCardBackground;

        private CardBackgroundViewHolder(View view, @Nullable OnSelectCardBackgroundListener onSelectCardBackgroundListener) {
            super(view);
            mOnCardBackgroundSelectListener = onSelectCardBackgroundListener;
            mBackgroundImageView = (ImageView) view.findViewById(R.id.cell_card_background_iv_background);
            // Integer division happens before rounding, so the height is a third of the screen
            // width truncated, e.g. 1080 px gives 360 and 1081 px also gives 360.
            mBackgroundImageView.getLayoutParams().height = Math.round((view.getContext().getResources().getDisplayMetrics().widthPixels / 3));
            view.setOnClickListener(this);
        }

        private void setCardBackground(@NonNull CardBackground background) {
            // A recycled cell bound to a different background is blanked first, so its old
            // thumbnail does not show while the new one loads.
            if(mCardBackground != background) {
                mBackgroundImageView.setImageBitmap(null);
            }
            mCardBackground = background;
            APTVolleyImageUtils.setImage(background.getBackgroundThumbnailImageUrl(), mBackgroundImageView);
        }

        @Override
        public void onClick(View view) {
            // Reports the background last bound; it is null if the cell is tapped before any bind.
            if(mOnCardBackgroundSelectListener != null) {
                mOnCardBackgroundSelectListener.onSelect(mCardBackground);
            }
        }

        public interface OnSelectCardBackgroundListener {
            void onSelect(CardBackground background);
        }
    }
}
