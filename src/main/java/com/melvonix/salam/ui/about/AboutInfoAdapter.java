/*
 * Supplies the About list with one row per AboutController.AboutInfo constant, in declaration
 * order, and hands the tap listener to each view holder it creates.
 */
package com.melvonix.salam.ui.about;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.AboutController;

public class AboutInfoAdapter extends RecyclerView.Adapter<AboutInfoViewHolder> {

    private AboutInfoViewHolder.AboutItemListener mHandler;

    public AboutInfoAdapter(AboutInfoViewHolder.AboutItemListener handler){
        this.mHandler = handler;
    }

    public AboutInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_about, parent, false);
        // Every holder gets the same listener, which is called whenever a row is tapped.
        return new AboutInfoViewHolder(itemView, mHandler);
    }

    public void onBindViewHolder(AboutInfoViewHolder holder, int position) {

        // The position is used directly as the constant's ordinal, and getItemCount keeps it
        // within range.
        AboutController.AboutInfo aboutInfo = AboutController.AboutInfo.values()[position];
        holder.setInfo(aboutInfo);
    }

    public int getItemCount(){

        return AboutController.AboutInfo.values().length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
