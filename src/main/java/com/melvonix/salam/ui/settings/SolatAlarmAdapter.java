/*
 * Feeds the alarm list with one row per prayer, in the enum's declaration order, alongside
 * advertisement cells handled by the base adapter. Prayer rows are built as AlarmViewHolder
 * instances carrying the toggle listener, and binding hands each row its prayer.
 */
package com.melvonix.salam.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.ArrayList;

public class SolatAlarmAdapter extends BaseAdvertisementAdapter<SolatController.Solat> {

    private SolatAlarmListener mSolatAlarmListener;

    /**
     * Must be set before rows are created, because each holder captures the listener when it is
     * constructed; rows created earlier keep a null listener.
     */
    public void setSolatAlarmListener(SolatAlarmListener solatAlarmListener) {
        mSolatAlarmListener = solatAlarmListener;
    }

    @Override
    public boolean shouldDisplayAdvertisement() {
        // Always asks the base adapter to show advertisement cells.
        return true;
    }

    public SolatAlarmAdapter(DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        super(advertisementListener);

        ArrayList<SolatController.Solat> solatTimes = new ArrayList<SolatController.Solat>();

        // Items follow Solat.values() order, which is the order the constants are declared.
        for (SolatController.Solat solat : SolatController.Solat.values()) {
            solatTimes.add(solat);
        }

        this.setItems(solatTimes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // view type 1 is the advertisement cell
        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_alarm, parent, false);
            holder = new AlarmViewHolder(v, mSolatAlarmListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Advertisement holders are not bound here; only prayer rows receive their item.
        if (holder instanceof AlarmViewHolder) {
            SolatController.Solat solat = getItem(position);
            ((AlarmViewHolder) holder).setSolat(solat);
        }
    }

    public interface SolatAlarmListener {

        void onToggleAlert(SolatController.Solat solat, ToggleButton alertButton);
        void onToggleSound(SolatController.Solat solat, ToggleButton soundButton);
    }

}
