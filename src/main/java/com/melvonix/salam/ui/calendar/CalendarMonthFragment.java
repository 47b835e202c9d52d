/*
 * Renders one month of the calendar as a seven-column grid of days, for either the Gregorian or
 * the shared JAKIM calendar. The page is built by newInstance from a month, a year and a mode. In
 * onCreate it picks the calendar for the day adapter, fetches that month's dates from the shared
 * CalendarController, and preselects the controller's selected date or, failing that, today.
 * Tapping a day selects it locally and in the controller. DATE_SELECTED updates then clear this
 * page's highlight when its selected day differs from the controller's, so pages other than the
 * tapped one lose their selection.
 */
package com.melvonix.salam.ui.calendar;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.android.framework.controller.BaseController;
import com.melvonix.android.framework.util.DateUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.CalendarController;
import com.melvonix.salam.databinding.FragmentCalendarMonthBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A fragment for Islamic Calendar item used in Islamic calendar view page
 */
public class CalendarMonthFragment extends SLMBaseFragment implements DaysInMonthAdapter.DayViewHolder.OnDateSelectListener, BaseController.OnUpdateListener<CalendarController> {
    /**
     * Keys for the bundle written by newInstance and read back in onCreate.
     */
    private static final String ARG_MONTH             = "month";
    private static final String ARG_YEAR              = "year";
    private static final String ARG_CALENDAR_MODE     = "calendarMode";

    private FragmentCalendarMonthBinding mViewBinding;
    private DaysInMonthAdapter mDaysInMonthAdapter;

    /**
     * Starts empty and is replaced in onCreate by the list the controller returns for this page.
     */
    private List<Date> mDisplayDates = new ArrayList<>();

    private static final String TAG = "IslamicCalendarPageFrag";

    /**
     * Stays null when no arguments are set. onCreate then takes the non-Gregorian branch, because
     * null is not GREGORIAN.
     */
    private CalendarFragment.CalendarMode mCalendarMode;


    /**
     * Days of the week starting from Sunday, labelled by their initials
     */
    private enum Weekday {
        /**
         * Declaration order sets the column order, Sunday first, because onViewCreated adds labels
         * in values() order.
         */
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

        @Override
        public String toString() {
            // The switch covers all seven constants, so this starting value is always overwritten.
            // Tuesday and Thursday both give T, and Saturday and Sunday both give S.
            String initials = "M";
            switch (this) {
                case MONDAY: initials = "M"; break;
                case TUESDAY: initials = "T"; break;
                case WEDNESDAY: initials = "W"; break;
                case THURSDAY: initials = "T"; break;
                case FRIDAY: initials = "F"; break;
                case SATURDAY: initials = "S"; break;
                case SUNDAY: initials = "S"; break;
            }
            return initials;
        }
    }

    public static CalendarMonthFragment newInstance(int month, int year, @NonNull CalendarFragment.CalendarMode calendarMode) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        // The mode is stored as its ordinal and restored with values()[...] in onCreate.
        args.putInt(ARG_CALENDAR_MODE, calendarMode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarMonthFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults used when the fragment has no arguments: month 1 and the current Gregorian
        // year.
        int month = 1, year = GregorianCalendar.getInstance().get(Calendar.YEAR);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without the mode restores
            // GREGORIAN.
            mCalendarMode = CalendarFragment.CalendarMode.values()[getArguments().getInt(ARG_CALENDAR_MODE)];
            month = getArguments().getInt(ARG_MONTH, 1);
            year = getArguments().getInt(ARG_YEAR, GregorianCalendar.getInstance().get(Calendar.YEAR));
        }

        if (mCalendarMode == CalendarFragment.CalendarMode.GREGORIAN) {
            mDaysInMonthAdapter = new DaysInMonthAdapter(GregorianCalendar.getInstance(), this);
            mDisplayDates = CalendarController.getSharedInstance(getContext()).getGregorianDates(month, year);
        } else {
            // The Hijri page shares the controller's single JakimCalendar instead of creating its
            // own.
            JakimCalendar jakimCalendar = CalendarController.getSharedInstance(getContext()).getJakimCalendar();
            mDaysInMonthAdapter = new DaysInMonthAdapter(jakimCalendar, this);
            mDisplayDates = CalendarController.getSharedInstance(getContext()).getJakimGregorianEquivalentDates(month, year);
        }

        // The dates must be set before selectDate, so the adapter can find the selected date among
        // them.
        mDaysInMonthAdapter.setDates(mDisplayDates);

        // A date already selected in the controller wins over today, which keeps the selection
        // when pages are recreated.
        if (CalendarController.getSharedInstance(getContext()).getSelectedDate() != null) {
            mDaysInMonthAdapter.selectDate(CalendarController.getSharedInstance(getContext()).getSelectedDate());
        } else {
            // Select current day if this page shows it. Time of day is zeroed, as in the page's
            // dates.
            Date currentDay = DateUtils.dateWithTime(new Date(), 0, 0, 0);
            if (mDisplayDates.contains(currentDay)) {
                mDaysInMonthAdapter.selectDate(currentDay);
            }
        }

        // Register controller
        CalendarController.getSharedInstance(getContext()).registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        mViewBinding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Seven columns, one per Weekday, so each grid row is one week.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        mViewBinding.dateRecyclerView.setLayoutManager(gridLayoutManager);
        mViewBinding.dateRecyclerView.setAdapter(mDaysInMonthAdapter);

        // Setup weekdays label (mostly to centralize them in column)
        for (int i = 0 ; i < Weekday.values().length ; i++) {
            Weekday weekday = Weekday.values()[i];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Integer division gives 100 / 7 = 14 for every label. Equal weights split the row
            // width evenly, so the labels line up with the grid columns.
            layoutParams.weight = 100 / Weekday.values().length;


            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            // Weekend initials are drawn in the primary colour instead of black.
            if (weekday == Weekday.SUNDAY || weekday == Weekday.SATURDAY) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }

            textView.setText(weekday.toString());
            mViewBinding.daysContainerViewGroup.addView(textView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        CalendarController.getSharedInstance(getContext()).unregisterListener(this);
    }

    @Override
    public void onDateSelected(@NonNull Date date) {
        Log.d(TAG, "onDateSelected: " + date);
        trackUserAction("Islamic Calendar", "Date Selection", DateUtils.stringFromDate(date, "d MMM yyyy"));
        // Highlights locally first. When the controller's DATE_SELECTED update comes back here,
        // both dates match and the highlight stays.
        mDaysInMonthAdapter.selectDate(date);
        CalendarController.getSharedInstance(getContext()).selectDate(date);
    }

    @Override
    public void onControllerUpdated(@NonNull CalendarController controller, @NonNull BaseController.UpdateType type) {
        if (type == CalendarController.EventType.DATE_SELECTED) {
            if (mDaysInMonthAdapter != null) {
                Calendar calendar = Calendar.getInstance();

                if (mDaysInMonthAdapter.getSelectedDate() != null) {
                    calendar.setTime(mDaysInMonthAdapter.getSelectedDate());
                    // Both dates are compared as SimpleDateStruct values built from the same
                    // default calendar, not as raw Date instants.
                    SimpleDateStruct selectedDateStruct = new SimpleDateStruct(calendar);
                    calendar.setTime(CalendarController.getSharedInstance(getContext()).getSelectedDate());
                    SimpleDateStruct controllerSelectedDateStruct = new SimpleDateStruct(calendar);

                    if (!selectedDateStruct.equals(controllerSelectedDateStruct)) {
                        // Another page's selection took over, so this page drops its highlight.
                        mDaysInMonthAdapter.unselectDate();
                    }
                }
            }
        }
    }
}
