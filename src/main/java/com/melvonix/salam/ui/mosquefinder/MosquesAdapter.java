/*
 * Feeds a RecyclerView with mosque cells that show name, address and distance from the user, and
 * reports taps to a listener. The adapter holds the list, the user location and an optional
 * selected mosque. Each bind pushes the mosque and then the location into a MosqueViewHolder, and
 * marks the row selected when its name matches the selected mosque. Setting the list or the
 * selection redraws all rows, while a new location takes effect only on rows bound afterwards.
 */
package com.melvonix.salam.ui.mosquefinder;

import android.databinding.DataBindingUtil;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.databinding.CellMosqueBinding;
import com.melvonix.salam.model.Mosque;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MosquesAdapter extends RecyclerView.Adapter {

    /**
     * setMosques replaces this list wholesale and keeps the caller's list rather than a copy.
     */
    private List<Mosque> mMosques = new ArrayList<>();
    private Location mUserLocation;
    private MosqueViewHolder.OnSelectMosqueListener mListener;
    @Nullable
    private Mosque mSelectedMosque;

    public MosquesAdapter(MosqueViewHolder.OnSelectMosqueListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_mosque, parent, false);
        // Every holder gets the same listener, so a tap on any row reaches it.
        return new MosqueViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Mosque mosque = mMosques.get(position);
        MosqueViewHolder mosqueViewHolder = (MosqueViewHolder) holder;
        // setMosque must run before setUserLocation, because the distance is measured to the
        // mosque stored here.
        mosqueViewHolder.setMosque(mosque);
        mosqueViewHolder.setUserLocation(mUserLocation);

        // Selection is matched by name, so any mosque with the selected one's name is highlighted.
        // With no selection every row is cleared, which also resets recycled holders.
        if (mSelectedMosque != null && mosque.getName().equals(mSelectedMosque.getName()))
            mosqueViewHolder.setSelected(true);
        else mosqueViewHolder.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return mMosques.size();
    }

    public void setMosques(List<Mosque> mosques) {
        mMosques = mosques;
        notifyDataSetChanged();
    }

    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
    }

    public void setSelectedMosque(Mosque selectedMosque) {
        mSelectedMosque = selectedMosque;
        notifyDataSetChanged();
    }

    public static class MosqueViewHolder extends RecyclerView.ViewHolder {

        private Mosque mMosque;
        private CellMosqueBinding mBinding;

        public MosqueViewHolder(View itemView, final OnSelectMosqueListener listener) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends whichever mosque was bound last, since holders are reused across rows.
                    listener.onMosqueSelected(mMosque);
                }
            });
        }

        public void setMosque(Mosque mosque) {
            mMosque = mosque;
            mBinding.nameTextView.setText(mosque.getName());
            mBinding.addressTextView.setText(mosque.getAddress());
        }

        public void setUserLocation(Location location) {
            DecimalFormat df = new DecimalFormat("#.##");
            // distanceTo gives metres, which are rounded to a whole number, divided into
            // kilometres and shown with at most two decimals: 1236.7 m becomes 1237, then 1.237,
            // shown as "1.24".
            String distance = df.format(Math.round(location.distanceTo(mMosque.getLocation())) / 1000d);
            mBinding.distanceTextView.setText(distance);
        }

        public void setSelected(Boolean isSelected) {
            mBinding.layout.setSelected(isSelected);
        }

        public interface OnSelectMosqueListener {
            void onMosqueSelected(Mosque mosque);
        }
    }
}
