/*
 * Shows one prayer in a cell: its name, time and AM/PM period, coloured by whether the prayer has
 * passed. setSolat reads the time from SolatController each time it is called, so calling it again
 * re-colours the cell as the day moves on. The holder finds its three text views once in the
 * constructor.
 */
package com.melvonix.salam.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.SolatController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SolatViewHolder {
    private View mView;
    private TextView mNameTextView;
    private TextView mTimeTextView;
    private SolatController mSolatController;
    private SolatController.Solat mSolat;
    private TextView mPeriodTextView;

    public SolatViewHolder(View view) {
        // Fetched once from the view's context and reused on every setSolat call.
        mSolatController = SolatController.getInstance(view.getContext());
        mView = view;
        mNameTextView = (TextView) view.findViewById(R.id.cell_solat_tv_title);
        mTimeTextView = (TextView) view.findViewById(R.id.cell_solat_tv_date);
        mPeriodTextView = (TextView) view.findViewById(R.id.cell_solat_tv_date_period);
    }

    public SolatController.Solat getSolat() {
        return mSolat;
    }

    public void setSolat(SolatController.Solat solat) {
        mSolat = solat;
        String solatName = solat.name();
        mNameTextView.setText(solatName);
        Date date = mSolatController.getTimeForSolat(solat);
        Date currentDate = new Date();
        // The colour is decided in three cases. A prayer still ahead is shown in white. A prayer
        // that has passed is shown in grey (#A9A9A9) until ISYAK passes, after which every cell
        // turns white again.
        if(currentDate.getTime() > date.getTime()) {
            // For example, viewed at 3:00 PM with ISYAK at 8:30 PM, a 1:00 PM prayer is grey.
            // Viewed at 9:00 PM, that same cell is white.
            if(currentDate.getTime() > mSolatController.getTimeForSolat(SolatController.Solat.ISYAK).getTime()){
                // In every branch the text is the same: "h:mm" in the default locale, with the
                // period forced to Locale.US AM/PM. Only the colour differs between branches.
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm");
                mTimeTextView.setText(timeFormat.format(date));
                mTimeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                SimpleDateFormat periodFormat = new SimpleDateFormat("a", Locale.US);
                mPeriodTextView.setText(periodFormat.format(date));
                mPeriodTextView.setTextColor(Color.parseColor("#FFFFFF"));
                mNameTextView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm");
                mTimeTextView.setText(timeFormat.format(date));
                mTimeTextView.setTextColor(Color.parseColor("#A9A9A9"));
                SimpleDateFormat periodFormat = new SimpleDateFormat("a", Locale.US);
                mPeriodTextView.setText(periodFormat.format(date));
                mPeriodTextView.setTextColor(Color.parseColor("#A9A9A9"));
                mNameTextView.setTextColor(Color.parseColor("#A9A9A9"));
            }
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm");
            mTimeTextView.setText(timeFormat.format(date));
            mTimeTextView.setTextColor(Color.parseColor("#FFFFFF"));
            SimpleDateFormat periodFormat = new SimpleDateFormat("a", Locale.US);
            mPeriodTextView.setText(periodFormat.format(date));
            mPeriodTextView.setTextColor(Color.parseColor("#FFFFFF"));
            mNameTextView.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    public View getView() {
        return mView;
    }
}
