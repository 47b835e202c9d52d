/*
 * Holds one tip cell in the list. The constructor looks up the title and background views and
 * attaches a single click listener. setTips then rebinds the same holder to a different tip each
 * time the list reuses it.
 */
package com.melvonix.salam.ui.tip;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.model.Tip;

public class TipViewHolder extends RecyclerView.ViewHolder {


    private ImageView mTipBackground;
    private TextView mTipTitle;

    /**
     * Tip bound last; the click listener reads this field when clicked, so a tap always reports
     * the tip shown now, not the first one bound.
     */
    private Tip mTip;

    /**
     * The handler is captured once and shared across every rebind of this holder.
     */
    public TipViewHolder(View itemView, final TipsAdapter.TipClickListener handler) {
        super(itemView);

        mTipBackground = (ImageView) itemView.findViewById(R.id.cell_tip_iv_bg);
        mTipTitle = (TextView) itemView.findViewById(R.id.cell_tip_tv_title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onTipClick(mTip);
            }
        });

    }

    public void setTips(Tip tip) {
        this.mTip = tip;

        mTipTitle.setText(mTip.getTitle());
        // Accent-coloured title shadow with a blur radius of 10 and an offset of 5 px downward.
        mTipTitle.setShadowLayer(10f, 0f, 5f, ContextCompat.getColor(mTipTitle.getContext(), R.color.colorAccent));

        // The drawable resource is passed along with the background URL and target view.
        APTVolleyImageUtils.setImage(tip.getBackgroundImageUrl(), mTipBackground, R.drawable.bg_sidebar_logo);
    }

}
