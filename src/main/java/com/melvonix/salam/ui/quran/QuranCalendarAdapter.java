/*
 * Lays out a fixed-length calendar of plan days with one DayViewHolder per day, and draws the
 * current day enlarged. Each position is a zero-based day, and taps go back to the
 * CalendarListener given at construction.
 */
package com.melvonix.salam.ui.quran;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.QuranPlanController;

public class QuranCalendarAdapter extends RecyclerView.Adapter<DayViewHolder> {

    private CalendarListener mCalendarListener;
    /**
     * Zero-based; it defaults to 0, so the first day is enlarged until setCurrentDay is called.
     */
    private int mCurrentDay;

    public QuranCalendarAdapter(CalendarListener calendarListener) {
        mCalendarListener = calendarListener;
    }

    public void setCurrentDay(int day) {
        mCurrentDay = day;
        // Rebinds every cell, so the old current day shrinks back and the new one grows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count never depends on data and is always QURAN_PLAN_DAYS cells.
        return QuranPlanController.QURAN_PLAN_DAYS;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_calendar, viewGroup, false);
        return new DayViewHolder(v, mCalendarListener);
    }

    @Override
    public void onBindViewHolder(DayViewHolder dayViewHolder, int position) {

        dayViewHolder.setDay(position);

        // Exactly one cell matches, or none if the current day falls outside 0 to QURAN_PLAN_DAYS
        // minus one.
        dayViewHolder.setCurrentDay(position == mCurrentDay);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface CalendarListener {
        void onClickCalendar(int day);
    }
}
