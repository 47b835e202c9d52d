/*
 * Base list adapter that shows a list of items and can insert one advertisement row at the
 * position a subclass chooses. Subclasses turn the ad on by overriding shouldDisplayAdvertisement
 * and getAdvertisementPosition; by default no ad is shown. Once the ad is dismissed or fails to
 * load, mAdvertisementClosed stays true for the rest of the adapter's life, because setItems does
 * not reset it. Events from the ad holder are forwarded to the listener given to the constructor.
 */
package com.melvonix.salam.ui.ads;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdvertisementAdapter<T> extends RecyclerView.Adapter
        implements DFPAdvertisementViewHolder.AdvertisementListener {

    public static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_ADVERTISEMENT = 1;
    /**
     * The list object never changes; setItems replaces its contents, and getItems returns this
     * same live list.
     */
    private final List<T> mItems = new ArrayList<>();
    private DFPAdvertisementViewHolder.AdvertisementListener mAdvertisementListener;
    private boolean mAdvertisementClosed;

    /**
     * With the ad at position 2, positions 0 and 1 map to items 0 and 1, and position 3 maps to
     * item 2.
     */
    public T getItem(int position) {

        // The advertisement takes one position, so items after it are shifted by one
        T item;
        if (mAdvertisementClosed || !shouldDisplayAdvertisement()) {
            item = mItems.get(position);
        }
        else {
            int adPosition = getAdvertisementPosition();
            if (position < adPosition) {
                item = mItems.get(position);
            }
            else {
                item = mItems.get(position - 1);
            }
        }
        return item;
    }

    public List<T> getItems(){
        return mItems;
    }

    /**
     * A null list leaves the adapter empty, and all rows are then rebound.
     */
    public void setItems(@Nullable List<T> items){

        mItems.clear();
        if (items != null){
            mItems.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void updateItems(List<T> items) {
        setItems(items);
    }

    /**
     * For example, 5 items with a visible ad give 6 rows.
     */
    public int getItemCount(){
        int itemCount = mItems.size();
        if (!mAdvertisementClosed && shouldDisplayAdvertisement()) {
            itemCount += 1;
        }
        return itemCount;
    }

    /**
     * Only the single ad position gets the advertisement type. Every other row, and every row once
     * the ad is closed, uses VIEW_TYPE_ITEM.
     */
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM;
        if (!mAdvertisementClosed && shouldDisplayAdvertisement()) {
            int adPosition = getAdvertisementPosition();
            if (adPosition == position) {
                viewType = VIEW_TYPE_ADVERTISEMENT;
            }
        }
        return viewType;
    }

    /**
     * Only the advertisement view type is built here; for any other view type this returns null.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dfpadvertisement, parent, false);
            viewHolder = new DFPAdvertisementViewHolder(itemView, this);
        }

        return viewHolder;
    }

    //Method to be override
    public boolean shouldDisplayAdvertisement() {
        return false;
    }

    public int getAdvertisementPosition() {
        return 0;
    }

    // DFPAdvertisementViewHolder.AdvertisementListener
    @Override
    public void onAdvertisementDismiss() {
        // The flag is set before the removal notice so that getItemCount and getItem already leave
        // out the ad row when the list updates.
        mAdvertisementClosed = true;
        notifyItemRemoved(getAdvertisementPosition());

        if (mAdvertisementListener != null) {
            mAdvertisementListener.onAdvertisementDismiss();
        }
    }

    @Override
    public void onAdvertisementLoadError(int errorCode) {
        // A failed load removes the ad row in the same way as a dismissal and then passes on the
        // error code.
        mAdvertisementClosed = true;
        notifyItemRemoved(getAdvertisementPosition());

        if (mAdvertisementListener != null) {
            mAdvertisementListener.onAdvertisementLoadError(errorCode);
        }
    }

    @Override
    public void onAdvertisementOpen() {
        if (mAdvertisementListener != null) {
            mAdvertisementListener.onAdvertisementOpen();
        }
    }

    /**
     * The listener may be null; every forwarding method checks it before calling it.
     */
    public BaseAdvertisementAdapter(DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        mAdvertisementListener = advertisementListener;
    }

}
