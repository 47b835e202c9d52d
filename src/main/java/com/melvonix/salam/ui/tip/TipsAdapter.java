/*
 * Lists tips in a RecyclerView, with an advertisement cell handled by the base adapter. Tip rows
 * are inflated here and bound through TipViewHolder, while advertisement rows are built by the
 * base class. The adapter always asks for an advertisement and puts it at half the number of
 * items.
 */
package com.melvonix.salam.ui.tip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Tip;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.List;

public class TipsAdapter extends BaseAdvertisementAdapter<Tip> {

    private TipClickListener mTipClickHandler;

    public interface TipClickListener {
        void onTipClick(Tip tip);
    }

    /**
     * The click handler is kept so that each new tip holder gets it, and the tips go to the base
     * class through setItems.
     */
    public TipsAdapter(List<Tip> tips, TipClickListener handler, DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        super(advertisementListener);
        mTipClickHandler = handler;
        setItems(tips);
    }

    /**
     * Delegates to the base class, which holds the list.
     */
    public void updateTips(List<Tip> tips) {
        updateItems(tips);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // View type 1 is the advertisement cell
        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            // Advertisement holders come from the base class, which knows their layout.
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            View tipCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_tip, parent, false);
            holder = new TipViewHolder(tipCell, mTipClickHandler);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only tip holders are bound here; the position is passed unchanged to the base class's
        // getItem.
        if (holder instanceof TipViewHolder) {
            Tip tip = getItem(position);
            ((TipViewHolder) holder).setTips(tip);
        }
    }

    @Override
    public boolean shouldDisplayAdvertisement() {
        // Always true, so the list always asks for an advertisement cell.
        return true;
    }

    @Override
    public int getAdvertisementPosition() {
        // Half the item count, rounded down: 7 tips give 3, 1 tip gives 0, and an empty list also
        // gives 0.
        return (int) Math.floor(getItems().size() / 2d);
    }
}
