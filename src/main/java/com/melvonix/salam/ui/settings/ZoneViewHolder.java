package com.melvonix.salam.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Zone;

/**
 * One zone row. Holders are recycled, so mZone changes with every bind.
 */
public class ZoneViewHolder extends RecyclerView.ViewHolder {

    // The cell is tagged with this object.
    private Zone mZone;

    private TextView mZoneTitle;
    private TextView mZoneSubtitle;

    public ZoneViewHolder(View itemView, final ZoneListAdapter.ZoneListClickListener handler) {
        super(itemView);

        mZoneTitle = (TextView) itemView.findViewById(R.id.cell_zone_tv_title);
        mZoneSubtitle = (TextView) itemView.findViewById(R.id.cell_zone_tv_subtitle);

        // Handle item click and set the selection
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redirect the onClick to handler. The handler would be the fragment that implements the interface
                handler.onClickZone(mZone);
            }
        });
    }

    public void setZone(Zone zone) {
        this.mZone = zone;

        mZoneTitle.setText(zone.getRegion());
        mZoneSubtitle.setText(zone.getState());
    }
}
