/*
 * Shows a month-by-month calendar that can be viewed as Gregorian or Hijri (JAKIM), with the
 * selected day in both systems and a list of Islamic events for the visible month. A ViewPager
 * backed by the inner state adapter creates one CalendarMonthFragment per page. Page indexes count
 * months from January 2016 in Gregorian mode and come from the shared JakimCalendar in Hijri mode.
 * Page changes and mode switches end in onMonthPaged, which sets the title and narrows the events
 * adapter to that month's dates. The shared CalendarController holds the selected date and the
 * JakimCalendar, and this fragment listens to it from onCreate to onDestroy.
 */
package com.melvonix.salam.ui.calendar;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.android.framework.controller.BaseController;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.controller.CalendarController;
import com.melvonix.salam.databinding.FragmentCalendarBinding;
import com.melvonix.salam.model.IslamicEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment class for interacting with Hijri and Gregorian calendar
 */

public class CalendarFragment extends SLMBaseFragment implements IslamicEventsAdapter.OnEventClickListener,
            BaseController.OnUpdateListener<CalendarController> {
    public static final String TAG = "CalendarFragment";
    /**
     * Read once when the class loads and never updated, so page counts keep using that moment's
     * year even if the app stays alive past New Year.
     */
    private static final Calendar REFERENCE_CALENDAR = GregorianCalendar.getInstance();

    private FragmentCalendarBinding mViewBinding;

    /**
     * Created in onCreate before any view exists, so onViewCreated can attach it right away. It
     * also holds the current CalendarMode that every page and title calculation reads.
     */
    private CalendarMonthPagerFragment mMonthPagerAdapter;

    /**
     * Receives the loaded events once and is then filtered per month through changeEvent in
     * onMonthPaged.
     */
    private IslamicEventsAdapter mIslamicEventsAdapter;

    /**
     * Ordinals are written into page arguments by CalendarMonthFragment.newInstance, so reordering
     * the constants changes what saved pages restore to.
     */
    public static enum CalendarMode { GREGORIAN, ISLAMIC};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, and the Today action
        // would not appear.
        setHasOptionsMenu(true);

        // Uses the child fragment manager because the month pages are nested inside this fragment
        // and must follow its lifecycle.
        mMonthPagerAdapter = new CalendarMonthPagerFragment(getChildFragmentManager());

        mIslamicEventsAdapter = new IslamicEventsAdapter(this);

        // Register controller
        CalendarController.getSharedInstance(getContext()).registerListener(this);

        // Load Islamic events
        SalamRestAPI.getInstance(getContext()).getModel(IslamicEvent.class, new SalamRestAPI.OnLoadListener<IslamicEvent>() {
            @Override
            public void onSuccess(List<IslamicEvent> items) {
                // May arrive before or after the view exists, because the adapter outlives the
                // view. Events are stored either way and filtered on the next onMonthPaged.
                mIslamicEventsAdapter.updateEvents(items);
            }

            @Override
            public void onError(APTJsonVolleyError error) {
                // A failed load is only logged, so the events list keeps whatever it held, which
                // is empty on first load.
                error.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        // The binding is needed by every later view step, so nothing that touches mViewBinding may
        // run before onCreateView returns.
        mViewBinding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, which has set mViewBinding that the listeners use.
        setupClickListeners();

        // Set calendar view pager
        mViewBinding.calendarViewPager.setAdapter(mMonthPagerAdapter);

        mViewBinding.calendarViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int page) {
                // Fires for swipes, for the previous/next buttons and for setCurrentItem calls
                // that change the page. It does not fire when setCurrentItem targets the page
                // already shown.
                onMonthPaged(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Create a linear layout manager with vertical orientation
        LinearLayoutManager viewManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mViewBinding.islamicEventsRecyclerView.setLayoutManager(viewManager);
        mViewBinding.islamicEventsRecyclerView.setAdapter(mIslamicEventsAdapter);

        // Called last because it needs both the pager adapter and the events list attached.
        onScrollToToday();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackOpenScreen("Islamic Calendar");
        getActivity().setTitle(R.string.activity_title_calendar);
        ((SLMBaseActivity)getActivity()).setScreenName("Islamic Calendar");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the shared controller stops calling a
        // destroyed fragment.
        CalendarController.getSharedInstance(getContext()).unregisterListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so the menu_calendar_today
        // entries are the only ones left.
        menu.clear();
        inflater.inflate(R.menu.menu_calendar_today, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_today) {
            trackUserAction("Islamic Calendar", "Today", "Today");
            // After today's page is set and selected, the pages are rebuilt through
            // notifyDataSetChanged so the selection shows.
            onScrollToToday();
        }

        // Falls through to the superclass even after handling Today.
        return super.onOptionsItemSelected(item);
    }

    private void setupClickListeners() {
        mViewBinding.gregorianContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackUserAction("Islamic Calendar", "Tab", "Gregorian");
                // Switching mode keeps the pager index, so the same index is then read as a month
                // in the other calendar.
                onCalendarModeChanged(CalendarMode.GREGORIAN);
            }
        });

        mViewBinding.hijriContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackUserAction("Islamic Calendar", "Tab", "Hijri");
                onCalendarModeChanged(CalendarMode.ISLAMIC);
            }
        });

        mViewBinding.pagerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share one handler, which tells them apart by comparing the view
                // instance.
                onPagerButtonClicked(v);
            }
        });

        mViewBinding.pagerPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPagerButtonClicked(v);
            }
        });
    }

    /**
     * Scroll to today date on calendar
     */
    private void onScrollToToday() {
        // Page index is month + 12 * (year - 2016), with month zero-based. For example, March 2017
        // is 2 + 12 * 1 = 14. In Hijri mode it is the Hijri month's page, as calculateJakimDate counts.
        Date today = new Date();
        // Uses the default Gregorian calendar in both modes. In Hijri mode only the date itself is
        // passed on, and the page comes from calculatePage.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Pages are counted in months starting from January 2016
        int currentMonthPage = mMonthPagerAdapter.getCalendarMode() == CalendarMode.GREGORIAN ? month + (12 * (year  - 2016))
                : CalendarController.getSharedInstance(getContext()).getJakimCalendar().calculatePage(today);
        // Changes the page before selecting the date. When the page actually changes,
        // onPageSelected calls onMonthPaged, which updates the title and events.
        mViewBinding.calendarViewPager.setCurrentItem(currentMonthPage);
        // Makes today the controller's selected date. The DATE_SELECTED handling in
        // onControllerUpdated then redraws both date labels.
        CalendarController.getSharedInstance(getContext()).selectDate(today);
        // With getItemPosition returning POSITION_NONE, this recreates every live month page, so
        // each page rereads the selected date in its onCreate.
        mMonthPagerAdapter.notifyDataSetChanged();
    }

    private void onCalendarModeChanged(CalendarMode calendarMode) {
        // Rebuilds all pages in the new mode, because setCalendarMode calls notifyDataSetChanged.
        mMonthPagerAdapter.setCalendarMode(calendarMode);

        // The active tab's title and date turn white and the other tab's turn the primary colour.
        if (calendarMode == CalendarMode.GREGORIAN) {
            mViewBinding.gregorianTitleTextView.setTextColor(Color.WHITE);
            mViewBinding.gregorianMonthTextView.setTextColor(Color.WHITE);
            mViewBinding.hijriTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mViewBinding.hijriMonthTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            mViewBinding.hijriTitleTextView.setTextColor(Color.WHITE);
            mViewBinding.hijriMonthTextView.setTextColor(Color.WHITE);
            mViewBinding.gregorianTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mViewBinding.gregorianMonthTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        // Gregorian mode fills the left half of the decorator and Hijri mode the right half.
        ConversionDecorator.ConversionDirection direction = calendarMode == CalendarMode.GREGORIAN
                ?  ConversionDecorator.ConversionDirection.LEFT_TO_RIGHT
                : ConversionDecorator.ConversionDirection.RIGHT_TO_LEFT;
        mViewBinding.conversionDecorator.setDirection(direction);

        // Refresh page
        onMonthPaged(mViewBinding.calendarViewPager.getCurrentItem());
    }

    /**
     * Update title text on date text view and the events shown for the month
     * @param page Page
     */
    private void onMonthPaged(int page) {
        // dateBefore is the day before the shown month's first day and dateAfter its last day,
        // both passed to changeEvent.
        Date dateBefore = null, dateAfter = null;

        if (mMonthPagerAdapter.getCalendarMode() == CalendarMode.GREGORIAN) {
            // Example: page 25 gives month 25 % 12 = 1 and year 2016 + 25 / 12 = 2018, so the
            // title reads February 2018.
            int month = page % 12;
            int year = 2016 + (page / 12);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, 1, 0, 0, 0);
            mViewBinding.dateTextView.setText(String.format("%1$s %2$s", calendar.getDisplayName(Calendar.MONTH,
                    Calendar.LONG, Locale.getDefault()), calendar.get(Calendar.YEAR)));

            int numMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Example: page 1 is February 2016 with 29 days. Stepping back gives 31 January, then
            // adding 29 gives 29 February.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dateBefore = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, numMonthDays);
            dateAfter = calendar.getTime();
        } else {
            JakimCalendar jakimCalendar = CalendarController.getSharedInstance(getContext()).getJakimCalendar();
            // In Hijri mode the page index is turned into a Hijri year and month by the shared
            // JakimCalendar, not by modulo 12.
            SimpleDateStruct dateStruct = jakimCalendar.calculateJakimDate(page);
            mViewBinding.dateTextView.setText(String.format("%1$s %2$s", jakimCalendar.setAndGetField(Calendar.MONTH, dateStruct.getMonth(),
                    Calendar.LONG), dateStruct.getYear()));

            Calendar gregorianCalendar = GregorianCalendar.getInstance();
            // The range is still expressed in Gregorian dates, because the events adapter filters
            // by Gregorian Date. The start is the Gregorian equivalent of day 1 of the Hijri
            // month.
            gregorianCalendar.setTime(CalendarController.getSharedInstance(getContext()).getGregorianEquivalent(dateStruct.getYear(),
                    dateStruct.getMonth(), 1));
            int numMonthDays = jakimCalendar.getMaximumDays(dateStruct.getMonth(), dateStruct.getYear());
            // Example: a 30-day Hijri month starting on 10 March gives dateBefore 9 March and
            // dateAfter 9 March + 30 days = 8 April.
            gregorianCalendar.add(Calendar.DAY_OF_MONTH, -1);
            dateBefore = gregorianCalendar.getTime();
            gregorianCalendar.add(Calendar.DAY_OF_MONTH, numMonthDays);
            dateAfter = gregorianCalendar.getTime();
        }

        mIslamicEventsAdapter.changeEvent(dateBefore, dateAfter);
    }

    /**
     * Handle next and previous paging
     * @param clickedView Clicked view
     */
    private void onPagerButtonClicked(View clickedView) {
        if (clickedView == mViewBinding.pagerPreviousButton) {
            // ViewPager keeps the requested index within its page range, so pressing previous on
            // page 0 or next on the last page leaves the pager where it is.
            mViewBinding.calendarViewPager.setCurrentItem(mViewBinding.calendarViewPager.getCurrentItem() - 1);
        } else {
            mViewBinding.calendarViewPager.setCurrentItem(mViewBinding.calendarViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Update date text view
     * @param selectedDate Selected date. Can be null
     */
    private void onSelectedDateChanged(@Nullable Date selectedDate) {
        Calendar selectedDateCalendar = Calendar.getInstance();
        selectedDateCalendar.setTime(selectedDate);

        // Update date in Gregorian
        mViewBinding.gregorianMonthTextView.setText(String.format("%1$s %2$s %3$s",
                selectedDateCalendar.get(Calendar.DAY_OF_MONTH),
                selectedDateCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                selectedDateCalendar.get(Calendar.YEAR)));

        // Update date in Hijri
        JakimCalendar jakimCalendar = CalendarController.getSharedInstance(getContext()).getJakimCalendar();
        // This moves the JakimCalendar held by the shared controller to the selected date. Later
        // reads of its fields, as in getCount, see that date.
        jakimCalendar.setTime(selectedDateCalendar.getTime());
        mViewBinding.hijriMonthTextView.setText(String.format("%1$s %2$s %3$s",
                jakimCalendar.get(Calendar.DAY_OF_MONTH),
                jakimCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                jakimCalendar.get(Calendar.YEAR)));
    }

    @Override
    public void onClick(IslamicEvent islamicEvent) {

    }

    @Override
    public void onControllerUpdated(@NonNull CalendarController controller, @NonNull BaseController.UpdateType type) {
        if (type == CalendarController.EventType.DATE_SELECTED) {
            // Reads the date from the shared instance rather than from the controller argument.
            // Other update types are ignored.
            onSelectedDateChanged(CalendarController.getSharedInstance(getContext()).getSelectedDate());
        }
    }

    /**
     * {@link FragmentStatePagerAdapter} for {@link CalendarMonthFragment}s
     */
    protected class CalendarMonthPagerFragment extends FragmentStatePagerAdapter {
        /**
         * Starts in Gregorian mode, which is why the Gregorian tab is the initial one.
         */
        private CalendarMode mCalendarMode = CalendarMode.GREGORIAN;

        private CalendarMonthPagerFragment(FragmentManager fm) {
            super(fm);
        }

        private CalendarMode getCalendarMode() {
            return mCalendarMode;
        }

        private void setCalendarMode(@NonNull CalendarMode calendarMode) {
            mCalendarMode = calendarMode;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes each notifyDataSetChanged destroy and
            // recreate all live pages. Mode switches and the Today action rely on this to redraw.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int month) {
            // The argument is the page index. Example: page 13 gives month 1 and year 2017. This
            // split is passed unchanged in both modes.
            int year = 2016 + (month / 12);
            return CalendarMonthFragment.newInstance(month % 12, year, mCalendarMode);
        }

        @Override
        public int getCount() {
            // Gregorian: January 2016 to December of the current year. Hijri: to the last month of
            // the current Hijri year (calculatePage leaves the JAKIM calendar on the reference date).
            if (mCalendarMode == CalendarMode.ISLAMIC) {
                JakimCalendar jakimCalendar = CalendarController.getSharedInstance(getContext()).getJakimCalendar();
                // The count is the reference date's page plus the months left in its Hijri year.
                // Example: page 100 with a month field of 3 gives 100 + 12 - 3 = 109 pages.
                return jakimCalendar.calculatePage(REFERENCE_CALENDAR.getTime()) + 12 - jakimCalendar.get(Calendar.MONTH);
            }
            // Example: in 2017 this is 12 * (2017 - 2016 + 1) = 24 pages, indexes 0 to 23.
            return 12 * (REFERENCE_CALENDAR.get(Calendar.YEAR) - 2016 + 1);
        }
    }
}
