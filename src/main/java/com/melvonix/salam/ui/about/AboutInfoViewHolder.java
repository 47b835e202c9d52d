/*
 * Holds the icon, title and body views of a single About row and remembers which AboutInfo value
 * is bound to it, so a tap reports that value to the listener.
 */
package com.melvonix.salam.ui.about;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.AboutController;

public class AboutInfoViewHolder extends RecyclerView.ViewHolder {

    private ImageView mIconImageView;
    private TextView mTitleTextView, mBodyTextView;
    private AboutController.AboutInfo mInfo;

    public AboutInfoViewHolder(View itemView, final AboutItemListener handler){
        super(itemView);

        mIconImageView = (ImageView) itemView.findViewById(R.id.cell_about_iv_icon);
        mTitleTextView = (TextView) itemView.findViewById(R.id.cell_about_tv_title);
        mBodyTextView = (TextView) itemView.findViewById(R.id.cell_about_tv_body);

        // mInfo is read when the click happens, so a recycled holder reports the value most
        // recently bound by setInfo.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickItem(mInfo);
            }
        });
    }

    public void setInfo(AboutController.AboutInfo info) {
        mInfo = info;
        mIconImageView.setImageResource(info.getIconResource());
        mTitleTextView.setText(info.getTitleResource());
        // Only the ABOUT row shows its body text. The else branch has to hide it explicitly
        // because recycled holders keep the visibility of their previous row.
        if (mInfo == AboutController.AboutInfo.ABOUT) {
            mBodyTextView.setVisibility(View.VISIBLE);
        }
        else {
            mBodyTextView.setVisibility(View.GONE);
        }
    }

    public interface AboutItemListener {
        void onClickItem(AboutController.AboutInfo aboutInfo);
    }
}
