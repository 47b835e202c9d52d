/*
 * Shows the events that fall inside a date window. updateEvents replaces and sorts the full event
 * list, then re-applies the last window given to changeEvent, which rebuilds the filtered list the
 * adapter displays. Until changeEvent has been called with both bounds set, no rows are shown.
 * Each row shows the event's name, its Gregorian day and month, and a Hijri date read from the
 * JakimCalendar held by CalendarController.
 */
package com.melvonix.salam.ui.calendar;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.android.framework.util.DateUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.controller.CalendarController;
import com.melvonix.salam.databinding.CellIslamicEventBinding;
import com.melvonix.salam.model.IslamicEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List adapter to display list of important events.
 */
public class IslamicEventsAdapter extends RecyclerView.Adapter<IslamicEventsAdapter.IslamicEventViewHolder> {

    /**
     * Every event given so far, kept in IslamicEvent's natural order.
     */
    private final List<IslamicEvent> mAllEvents = new ArrayList<>();
    /**
     * The events of mAllEvents that fall inside the current window, in the same order; adapter
     * positions index into this list.
     */
    private final List<IslamicEvent> mFilteredEvents = new ArrayList<>();
    private OnEventClickListener mListener;
    /**
     * Lower bound of the last window, exclusive; null until changeEvent sets it.
     */
    private Date mDateBefore;
    /**
     * Upper bound of the last window, inclusive; null until changeEvent sets it.
     */
    private Date mDateAfter;

    public IslamicEventsAdapter(OnEventClickListener listener) {
        mListener = listener;
    }

    public void updateEvents(List<IslamicEvent> islamicEvents) {
        mAllEvents.clear();
        if (islamicEvents != null) {
            mAllEvents.addAll(islamicEvents);
        }

        // The filter keeps this order, so the displayed rows come out sorted too. IslamicEvent has
        // to be Comparable for this call.
        Collections.sort(mAllEvents);
        changeEvent(mDateBefore, mDateAfter);
    }

    public void changeEvent(Date dateBefore, Date dateAfter) {
        // Remember the current range so that updateEvents() can re-apply it
        mDateBefore = dateBefore;
        mDateAfter = dateAfter;
        mFilteredEvents.clear();
        // If either bound is null, the filtered list stays empty and the list on screen is
        // cleared.
        if (dateBefore != null && dateAfter != null) {
            for (IslamicEvent islamicEvent : mAllEvents) {
                Date eventDate = islamicEvent.getDate();
                // dateBefore is exclusive and dateAfter inclusive, so an event exactly at dateAfter
                // is kept. Every event needs a non-null date here.
                if (eventDate.after(dateBefore) && !eventDate.after(dateAfter)) {
                    mFilteredEvents.add(islamicEvent);
                }
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredEvents.size();
    }

    @Override
    public IslamicEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_islamic_event, parent, false);
        return new IslamicEventViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(IslamicEventViewHolder holder, int position) {
        IslamicEvent islamicEvent = mFilteredEvents.get(position);
        holder.setIslamicEvent(islamicEvent);
    }

    protected class IslamicEventViewHolder extends RecyclerView.ViewHolder {

        private CellIslamicEventBinding mBinding;
        private IslamicEvent mIslamicEvent;

        IslamicEventViewHolder(View itemView, @NonNull final OnEventClickListener listener) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
            // The whole row is clickable, and it reports the event bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(mIslamicEvent);
                }
            });
        }

        private void setIslamicEvent(@NonNull IslamicEvent islamicEvent) {
            mIslamicEvent = islamicEvent;

            mBinding.eventTitleTextView.setText(islamicEvent.getName());

            if (islamicEvent.getDate() != null) {
                // Formats with the patterns "d" and "MMM"; the month text is then upper-cased.
                String day = DateUtils.stringFromDate(islamicEvent.getDate(), "d");
                mBinding.dayTextView.setText(day);
                String month = DateUtils.stringFromDate(islamicEvent.getDate(), "MMM");
                mBinding.monthTextView.setText(month.toUpperCase());
            }
            // The JakimCalendar is shared, so binding a row moves its time to this event's date.
            // Its getDisplayName uses English whatever locale is passed.
            JakimCalendar jakimCalendar = CalendarController.getSharedInstance(mBinding.getRoot().getContext()).getJakimCalendar();
            jakimCalendar.setTime(islamicEvent.getDate());

            // Produces "day monthName, year H". The day comes from the JAKIM map when the map has
            // the date, and from Umm al-Qura otherwise.
            mBinding.hijriDateTextView.setText(
                    String.format("%1$s %2$s, %3$s %4$s",
                            jakimCalendar.get(JakimCalendar.DAY_OF_MONTH),
                            jakimCalendar.getDisplayName(JakimCalendar.MONTH, Calendar.LONG, Locale.getDefault()),
                            jakimCalendar.get(JakimCalendar.YEAR),
                            "H"
                    )
            );
        }
    }

    /**
     * Receives the event bound to the tapped row.
     */
    public interface OnEventClickListener {
        void onClick(IslamicEvent islamicEvent);
    }
}
