/*
 * Shows one day of a calendar grid and reports taps on it. A tap grows the day label to 1.5 times
 * its size over 250 ms, and only then passes the stored day to the listener. Binding sets the day
 * and resets the scale.
 */
package com.melvonix.salam.ui.quran;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;

public class DayViewHolder extends RecyclerView.ViewHolder {

    private TextView mDayTextView;
    /**
     * Zero-based day index, which the label shows plus one.
     */
    private int mDay;

    DayViewHolder(View itemView, final QuranCalendarAdapter.CalendarListener handler) {
        super(itemView);
        mDayTextView = (TextView) itemView.findViewById(R.id.cell_calendar_tv_day);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewCompat.animate(mDayTextView).scaleX(1.5f).scaleY(1.5f).setDuration(250)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the animation ends, so the listener hears of the tap
                                // only once the label has grown.
                                handler.onClickCalendar(mDay);
                            }
                        });
            }
        });
    }

    public void setDay(int day) {
        mDay = day;
        mDayTextView.setText(String.valueOf(mDay + 1));
    }

    public void setCurrentDay(boolean isCurrentDay) {
        // Also shrinks a recycled label that a tap animation left enlarged.
        mDayTextView.setScaleX(isCurrentDay ? 1.5f : 1f);
        mDayTextView.setScaleY(isCurrentDay ? 1.5f : 1f);
    }
}
