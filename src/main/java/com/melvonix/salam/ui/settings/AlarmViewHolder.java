/*
 * Holds one prayer row of the alarm list: title, time, AM/PM period and two icon-only toggles, one
 * for the alert and one for the azan sound. Binding a prayer through setSolat reads its time and
 * both stored toggle states from the shared controller and draws them. Taps on a toggle are only
 * forwarded to the listener together with the row's prayer, so the listener, not this holder,
 * changes the stored state and the icons.
 */
package com.melvonix.salam.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.SolatController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null, in which case a tap changes nothing beyond the button's own checked flip.
     */
    private SolatAlarmAdapter.SolatAlarmListener mSolatAlarmListener;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mPeriodTextView;
    private ToggleButton mAlertToggleButton;
    private ToggleButton mSoundToggleButton;
    private SolatController.Solat mSolat;
    private SolatController mSolatController;

    public AlarmViewHolder(View itemView, SolatAlarmAdapter.SolatAlarmListener solatAlarmListener) {
        super(itemView);
        mSolatController = SolatController.getInstance(itemView.getContext());
        mSolatAlarmListener = solatAlarmListener;
        mTitleTextView = (TextView) itemView.findViewById(R.id.cell_alarm_tv_title);
        mSubtitleTextView = (TextView) itemView.findViewById(R.id.cell_alarm_tv_subtitle);
        mPeriodTextView = (TextView) itemView.findViewById(R.id.cell_alarm_tv_period);
        mAlertToggleButton = (ToggleButton) itemView.findViewById(R.id.cell_alarm_button_alert);

        // remove text foreground
        mAlertToggleButton.setText(null);
        // The on and off labels must be cleared too, because ToggleButton otherwise shows them
        // again whenever its checked state changes, covering the icon background.
        mAlertToggleButton.setTextOn(null);
        mAlertToggleButton.setTextOff(null);

        mAlertToggleButton.setBackgroundResource(R.drawable.ic_notifications);

        mSoundToggleButton = (ToggleButton) itemView.findViewById(R.id.cell_alarm_button_sound);

        // remove text foreground
        mSoundToggleButton.setText(null);
        mSoundToggleButton.setTextOn(null);
        mSoundToggleButton.setTextOff(null);

        mSoundToggleButton.setBackgroundResource(R.drawable.ic_solat_notification_unselect);

        mAlertToggleButton.setOnClickListener(this);
        mSoundToggleButton.setOnClickListener(this);
    }

    /**
     * Requires mSolat to be set. It runs on every bind through setSolat, because a recycled holder
     * must show the new prayer's data.
     */
    private void updateDisplay() {
        mTitleTextView.setText(mSolat.name());

        // The time is split across two views: "h:mm" gives e.g. 5:45 and "a" gives the marker such
        // as PM, both in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
        Date solatTime = mSolatController.getTimeForSolat(mSolat);
        mSubtitleTextView.setText(simpleDateFormat.format(solatTime));

        SimpleDateFormat amPm = new SimpleDateFormat("a");
        Date solatPeriod = mSolatController.getTimeForSolat(mSolat);
        mPeriodTextView.setText(amPm.format(solatPeriod));

        // Both the checked state and the background come from stored state, so a recycled row
        // never keeps the previous prayer's icons.
        boolean alarmEnabled = mSolatController.getSoundToggleState(mSolat);
        boolean alertEnabled = mSolatController.getAlertToggleState(mSolat);

        mSoundToggleButton.setChecked(alarmEnabled);
        mAlertToggleButton.setChecked(alertEnabled);

        if(alarmEnabled) {
            mSoundToggleButton.setBackgroundResource(R.drawable.ic_solat_notification);
        } else if(!alarmEnabled) {
            mSoundToggleButton.setBackgroundResource(R.drawable.ic_solat_notification_unselect);
        }

        if(alertEnabled){
            mAlertToggleButton.setBackgroundResource(R.drawable.ic_notifications_filled);
        } else if(!alertEnabled){
            mAlertToggleButton.setBackgroundResource(R.drawable.ic_notifications);
        }

    }

    public SolatController.Solat getSolat() {
        return mSolat;
    }

    public void setSolat(SolatController.Solat solat) {
        mSolat = solat;
        updateDisplay();
    }

    @Override
    public void onClick(View v) {
        if (mSolatAlarmListener != null) {
            // Each branch passes the button itself so the listener can update its checked state
            // and icon.
            if(v == mAlertToggleButton) {
                mSolatAlarmListener.onToggleAlert(mSolat, mAlertToggleButton);
            }

            if(v == mSoundToggleButton) {
                mSolatAlarmListener.onToggleSound(mSolat, mSoundToggleButton);
            }
        }
    }
}
