/*
 * Feeds a RecyclerView with Zone rows. Each row is inflated from the cell_zone layout and bound to
 * one zone by a ZoneViewHolder, which forwards taps to the ZoneListClickListener given at
 * construction. updateZones swaps the whole list and redraws every row.
 */
package com.melvonix.salam.ui.settings;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends RecyclerView.Adapter<ZoneViewHolder> {

    /**
     * Starts as a copy of the constructor's list, but updateZones stores the caller's list itself
     * instead of copying it.
     */
    private List<Zone> mZones = new ArrayList<>();
    private ZoneListClickListener mHandler;

    public interface ZoneListClickListener {
        void onClickZone(Zone zone);
    }

    public ZoneListAdapter(@NonNull List<Zone> zones, @NonNull ZoneListClickListener handler) {
        mZones.addAll(zones);
        this.mHandler = handler;
    }

    public void updateZones(@NonNull List<Zone> zones) {
        this.mZones = zones;
        notifyDataSetChanged();
    }

    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_zone, viewGroup, false);
        // Every holder gets the same handler, so taps from all rows reach one listener.
        return new ZoneViewHolder(view, mHandler);
    }

    @Override
    public void onBindViewHolder(ZoneViewHolder viewHolder, final int position) {
        Zone zone = mZones.get(position);
        viewHolder.setZone(zone);
    }

    @Override
    public int getItemCount() {
        return mZones.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
