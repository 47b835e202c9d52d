/*
 * Lays out one month as a grid of day cells. setDates takes the month's dates, and
 * calculateDateOffset uses the first date's weekday to work out how many blank cells come before
 * it; the item count is those blanks plus the month's length. onBindViewHolder maps each position
 * back to a date, or to null for a blank cell. selectDate and unselectDate move the highlight by
 * notifying only the affected cells with a Boolean payload, which the payload overload of
 * onBindViewHolder applies. The adapter and its holders share one Calendar, and each of them
 * re-points it to the date it is reading.
 */
package com.melvonix.salam.ui.calendar;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.android.framework.util.DateUtils;
import com.melvonix.android.framework.util.DisplayUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.databinding.CellDateBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The list adapter to is a 7-columns grid view for days of a month.
 */
public class DaysInMonthAdapter extends RecyclerView.Adapter<DaysInMonthAdapter.DayViewHolder> {

    /**
     * Shared with every DayViewHolder through setDate and re-pointed to whichever date was read
     * last, so it never keeps a date across calls.
     */
    private Calendar mCalendar;
    /**
     * Stored as returned by DateUtils.dateWithTime(date, 0, 0, 0) and compared by millisecond
     * value against the bound dates.
     */
    private Date mSelectedDate;
    /**
     * Number of blank cells before the first day; everywhere it is used, a value of 7 or more
     * counts as no offset.
     */
    private int mDayOffset;
    /**
     * Blank cells plus the days in the month; this is also the item count.
     */
    private int mMaxDaysInMonthWithOffset;
    private final List<Date> mDates = new ArrayList<>();
    private DayViewHolder.OnDateSelectListener mListener;

    public DaysInMonthAdapter(Calendar calendar, @NonNull DaysInMonthAdapter.DayViewHolder.OnDateSelectListener listener) {
        mCalendar = calendar;
        mListener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the grid. Positions
     * index straight into the copy, so it must run in order from the first of the month, one date
     * per day.
     */
    void setDates(List<Date> dates) {
        mDates.clear();
        if (dates != null) {
            mDates.addAll(dates);
        }

        if (mDates.size() > 0) {
            calculateDateOffset(mDates.get(0));
        }

        notifyDataSetChanged();
    }

    void selectDate(@NonNull Date date) {
        // Cell position is list index plus offset; with offset 3, the date at index 0 sits in cell
        // 3.
        int positionOffset = (mDayOffset >= 7) ? 0 : mDayOffset;
        if (mSelectedDate != null) {
            // Selecting the date that is already selected does nothing.
            if (mSelectedDate.getTime() != date.getTime()) {
                // The Boolean payload makes the partial bind switch only the highlight. The rebind
                // runs on the next layout pass, after mSelectedDate below has been updated.
                notifyItemChanged(mDates.indexOf(mSelectedDate) + positionOffset, false);
                notifyItemChanged(mDates.indexOf(date) + positionOffset, true);
                mSelectedDate = DateUtils.dateWithTime(date, 0, 0, 0);
            }
        } else {
            notifyItemChanged(mDates.indexOf(date) + positionOffset, true);
            mSelectedDate = DateUtils.dateWithTime(date, 0, 0, 0);
        }
    }

    /**
     * Does nothing when no date is selected.
     */
    void unselectDate() {
        int positionOffset = (mDayOffset >= 7) ? 0 : mDayOffset;
        if (mSelectedDate != null) {
            notifyItemChanged(mDates.indexOf(mSelectedDate) + positionOffset, false);
            mSelectedDate = null;
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_date, parent, false);
        return new DayViewHolder(rootView, mListener);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        Date date = null;
        // Example: a month starting on a Wednesday has DAY_OF_WEEK 4, so offset 3. Positions 0 to
        // 2 stay blank and position 3 shows mDates[0].
        if ((mDayOffset >= 7) && position < mMaxDaysInMonthWithOffset) {
            date = mDates.get(position);
        } else if (position > (mDayOffset - 1) && position < mMaxDaysInMonthWithOffset) {
            date = mDates.get(position - mDayOffset);
        }

        // A blank cell is given its null date too, so a reused holder drops the day it showed.
        holder.setDate(mCalendar, date);
        if (date != null) {
            // Set either way: a reused holder may have shown the selected date.
            holder.setSelected(mSelectedDate != null && (date.getTime() == mSelectedDate.getTime()));
        }
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position, List<Object> payload) {
        onBindViewHolder(holder, position);
        if (payload.size() > 0) {
            holder.setSelected((boolean) payload.get(0));
        }
    }

    @Override
    public int getItemCount() {
        return mMaxDaysInMonthWithOffset;
    }

    /**
     * Sets the shared calendar to the first date, so its weekday gives the leading blanks and
     * getActualMaximum gives the month length. Example: a 30-day month starting on a Wednesday
     * gives offset 3 and 33 cells.
     */
    private void calculateDateOffset(@NonNull Date firstDate) {
        mCalendar.setTime(firstDate);
        mDayOffset = mCalendar.get(Calendar.DAY_OF_WEEK) - 1; // Sunday == 1, converting to 0-based index
        int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mMaxDaysInMonthWithOffset = daysInMonth + ((mDayOffset >= 7) ? 0 : mDayOffset);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * The view holders to hold the layout for day.
     */
    static class DayViewHolder extends RecyclerView.ViewHolder {

        private CellDateBinding mViewBinding;
        /**
         * Kept across rebinds. setDate applies it again, and for non-blank cells the adapter's
         * bind then overwrites it.
         */
        private boolean mSelected = false;
        private Date mDate;
        private Calendar mCalendar;

        public DayViewHolder(View itemView, @NonNull final OnDateSelectListener listener) {
            super(itemView);
            mViewBinding = DataBindingUtil.bind(itemView);
            // Width comes from DisplayUtils for seven columns and height is 80% of it, so 100 px
            // wide gives 80 px high.
            int widthPixel = DisplayUtils.getViewWidthPixel(mViewBinding.getRoot().getContext(), 7);
            int heightPixel = (int) (0.8 * widthPixel);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(widthPixel, heightPixel));

            mViewBinding.dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank cells hold a null date, so tapping one reports nothing.
                    if (mDate != null) {
                        listener.onDateSelected(mDate);
                    }
                }
            });
        }

        /**
         * Stores the shared calendar and re-points it to the date to read the day of the month. A
         * null date clears the text and the highlight.
         */
        private void setDate(@NonNull Calendar calendar, @Nullable Date date) {
            mCalendar = calendar;
            mDate = date;
            if (mDate != null) {
                mCalendar.setTime(mDate);
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                mViewBinding.dateTextView.setText(String.format("%d", day));
                mViewBinding.dateTextView.setSelected(mSelected);
            } else {
                mViewBinding.dateTextView.setText(null);
                mViewBinding.dateTextView.setSelected(false);
            }
        }

        private void setSelected(boolean selected) {
            mSelected = selected;
            // Blank cells are never highlighted, but the flag is still kept for the next date
            // bound.
            if (mDate != null) {
                mViewBinding.dateTextView.setSelected(mSelected);
            }
        }

        public interface OnDateSelectListener {
            void onDateSelected(@NonNull Date date);
        }
    }
}
