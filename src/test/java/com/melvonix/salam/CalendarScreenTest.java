/*
 * Tests the calendar screen of MainActivity in a tall portrait configuration, so every cell of a
 * month's grid is laid out at once. setUp opens the calendar from the drawer and keeps its
 * ViewPager; helpers read the shown page's day grid and compute the expected Gregorian and Umm
 * al-Qura texts on their own with SimpleDateFormat and UmmalquraCalendar. Page indexes count
 * months from January 2016, so expected months are derived from the pager's current item. The
 * event tests either wait for the local server's answer through waitFor or hand the adapter a list
 * directly.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.IslamicEvent;
import com.melvonix.salam.ui.calendar.IslamicEventsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The Islamic calendar screen: month pages in both calendars, the selected day and the month's events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CalendarScreenTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.tutorialSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openFromDrawer(activity, R.string.activity_title_calendar);
        // The pager is looked up once, after the drawer selection has run, and every helper reads
        // the current page from it.
        pager = (ViewPager) activity.findViewById(R.id.calendarViewPager);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day cells of the shown page, blanks included. */
    private List<TextView> cells() {
        // A second of looper time lets a page change, the grid's layout and any delayed posts
        // finish before the cells are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // instantiateItem is used to reach the fragment for the current position, whose view holds
        // that page's grid.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.dateRecyclerView);
        List<TextView> cells = new ArrayList<>();
        // Only laid-out children are collected, so the count equals the month's cells only while
        // the whole grid fits on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add((TextView) grid.getChildAt(i).findViewById(R.id.dateTextView));
        }
        return cells;
    }

    private static String hijriDate(Date date) {
        Calendar hijri = new UmmalquraCalendar();
        hijri.setTime(date);
        // Gives the day without padding, then the English month name, then the year, to match the
        // Hijri header.
        return String.format("%d %s %d", hijri.get(Calendar.DAY_OF_MONTH),
                hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH), hijri.get(Calendar.YEAR));
    }

    /** Hijri pages count months on from that of 1 January 2016 (page 0). */
    private UmmalquraCalendar shownHijriMonth() {
        UmmalquraCalendar start = new UmmalquraCalendar();
        start.setTime(new GregorianCalendar(2016, Calendar.JANUARY, 1).getTime());
        // Month of 1 January 2016 plus the page index, then split into year and month: from Rabi'
        // al-Awwal 1437 (month 2), page 9 gives 11 and stays in 1437, while page 10 gives 12,
        // which is month 0 of 1438.
        int months = start.get(Calendar.MONTH) + pager.getCurrentItem();
        return new UmmalquraCalendar(start.get(Calendar.YEAR) + months / 12, months % 12, 1);
    }

    private static String hijriMonth(UmmalquraCalendar month) {
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + month.get(Calendar.YEAR);
    }

    private void assertShowsTodaysMonthWithTodaySelected() {
        Date today = new Date();
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(today), text(R.id.dateTextView));
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(today), text(R.id.gregorianMonthTextView));
        assertEquals(hijriDate(today), text(R.id.hijriMonthTextView));
        String day = new SimpleDateFormat("d").format(today);
        for (TextView cell : cells()) {
            // Blank cells hold empty text, so only the cell whose number equals today's day may be
            // selected and all others must not be.
            assertEquals(cell.getText().toString().equals(day), cell.isSelected());
        }
    }

    @Test
    public void opensOnTodaysMonthWithTodaySelectedInBothCalendars() {
        assertEquals(activity.getString(R.string.activity_title_calendar), activity.getTitle().toString());
        assertShowsTodaysMonthWithTodaySelected();
    }

    @Test
    public void nextAndPreviousChangeTheMonthAndItsTitle() {
        Calendar month = Calendar.getInstance();
        // Setting the first day before moving back a month makes DAY_OF_WEEK below that of the
        // month's first day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        activity.findViewById(R.id.pagerPreviousButton).performClick();
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), text(R.id.dateTextView));
        // The grid starts on Sunday: a month starting on Sunday has no blank cells, and one
        // starting on Saturday has six.
        int blanks = month.get(Calendar.DAY_OF_WEEK) - 1;
        List<TextView> cells = cells();
        // A month starting on Wednesday with 30 days gives 3 blanks plus 30 days, so 33 cells.
        assertEquals(blanks + month.getActualMaximum(Calendar.DAY_OF_MONTH), cells.size());
        assertEquals("1", cells.get(blanks).getText().toString());

        month.add(Calendar.MONTH, 1);
        activity.findViewById(R.id.pagerNextButton).performClick();
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), text(R.id.dateTextView));
    }

    @Test
    public void hijriModeShowsTheHijriMonthOfThePageWithItsDays() {
        // Clicking the Hijri container switches the pages to Hijri months.
        activity.findViewById(R.id.hijriContainer).performClick();

        UmmalquraCalendar month = shownHijriMonth();
        assertEquals(hijriMonth(month), text(R.id.dateTextView));
        int blanks = month.get(Calendar.DAY_OF_WEEK) - 1;
        List<TextView> cells = cells();
        assertEquals(blanks + month.lengthOfMonth(), cells.size());
        // Checks every numbered cell in turn, from 1 up to the month's last day.
        for (int day = 1; blanks + day - 1 < cells.size(); day++) {
            assertEquals(String.valueOf(day), cells.get(blanks + day - 1).getText().toString());
        }

        pager.setCurrentItem(0);
        // Page 0 is the Hijri month containing 1 January 2016.
        assertEquals("Rabi' al-Awwal 1437", text(R.id.dateTextView));
    }

    @Test
    public void todayMenuItemInHijriModeShowsTodaysHijriMonthAndPagesToTheYearsEnd() {
        activity.findViewById(R.id.hijriContainer).performClick();
        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_today, 0);

        // After the Today item, the title must name today's Hijri month and only today's Hijri day
        // may be selected.
        UmmalquraCalendar today = new UmmalquraCalendar();
        assertEquals(hijriMonth(today), text(R.id.dateTextView));
        String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        for (TextView cell : cells()) {
            assertEquals(cell.getText().toString().equals(day), cell.isSelected());
        }

        UmmalquraCalendar lastMonth = new UmmalquraCalendar(today.get(Calendar.YEAR), UmmalquraCalendar.THUL_HIJJAH, 1);
        // Moves forward by THUL_HIJJAH minus today's Hijri month index, which is the number of
        // months left in the year, so the page shows the year's last month.
        pager.setCurrentItem(pager.getCurrentItem() + UmmalquraCalendar.THUL_HIJJAH - today.get(Calendar.MONTH));
        assertEquals(hijriMonth(lastMonth), text(R.id.dateTextView));
        assertEquals(lastMonth.get(Calendar.DAY_OF_WEEK) - 1 + lastMonth.lengthOfMonth(), cells().size());
    }

    @Test
    public void tappingADaySelectsItInTheHeader() {
        Calendar day = Calendar.getInstance();
        // Day 1 is used unless today is the 1st, in which case day 2 is, so the tapped day is
        // never today and the selection really has to move.
        int date = day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        day.set(Calendar.DAY_OF_MONTH, 1);
        // The index is the blanks plus the date minus one: in a month starting on Tuesday, with
        // two blanks, day 1 sits at index 2.
        TextView cell = cells().get(day.get(Calendar.DAY_OF_WEEK) - 1 + date - 1);
        day.set(Calendar.DAY_OF_MONTH, date);
        cell.performClick();
        // Lets the click's effects on both headers and on the grid run before they are read.
        shadowOf(getMainLooper()).idle();

        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(day.getTime()), text(R.id.gregorianMonthTextView));
        assertEquals(hijriDate(day.getTime()), text(R.id.hijriMonthTextView));
        for (TextView other : cells()) {
            // Compared by identity, so the tapped cell must be the only selected one.
            assertEquals(other == cell, other.isSelected());
        }
    }

    /** In landscape the grid scrolls, and its cells are used again for other days. */
    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void cellsScrolledOutAndBackShowTheirOwnDayAndOnlyTheSelectedOneHighlighted() {
        // October 2016 starts on a Saturday, after six blank cells.
        pager.setCurrentItem(9);
        // Index 6 is 1 October, the first cell after the six blanks, so tapping it selects that
        // day.
        cells().get(6).performClick();
        // The cell's parent is its item view, whose parent is the grid itself.
        RecyclerView grid = (RecyclerView) cells().get(0).getParent().getParent();
        // Forty steps of 10 pixels down and forty back up scroll rows out and in again, so holders
        // are bound again to other positions; each step is checked after layout.
        for (int step = 0; step < 80; step++) {
            grid.scrollBy(0, step < 40 ? 10 : -10);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < grid.getChildCount(); i++) {
                int position = grid.getChildAdapterPosition(grid.getChildAt(i));
                TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.dateTextView);
                // Positions 0 to 5 are blank, and position p from 6 on shows day p minus 5.
                assertEquals(position < 6 ? "" : String.valueOf(position - 5), cell.getText().toString());
                assertEquals(position == 6, cell.isSelected());
            }
        }
    }

    @Test
    public void listsTheServersEventsOfTheShownMonthOnly() throws Exception {
        JSONArray events = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/islamic_event"));
        // The first event's yyyy-MM prefix picks the month under test; the expected names keep the
        // server's order.
        String month = events.getJSONObject(0).getString("date").substring(0, 7);
        final List<String> expected = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("date").startsWith(month)) {
                expected.add(events.getJSONObject(i).getString("name"));
            }
        }
        Date first = new SimpleDateFormat("yyyy-MM").parse(month);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(first);
        // Months since January 2016 give the page: March 2017 is 2 + 12 × 1 = 14.
        pager.setCurrentItem(calendar.get(Calendar.MONTH) + 12 * (calendar.get(Calendar.YEAR) - 2016));

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.islamicEventsRecyclerView);
        // The events come from the local server, so the list is polled until it matches the
        // expected names in order.
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.eventTitleTextView)).getText().toString());
            }
            return expected.equals(shown);
        });
        // At least one server event must fall outside the month, so the check above shows that the
        // list was filtered.
        assertTrue(expected.size() < events.length());
    }

    @Test
    public void listsAnEventOnTheLastDayOfTheShownHijriMonth() throws Exception {
        activity.findViewById(R.id.hijriContainer).performClick();
        UmmalquraCalendar month = shownHijriMonth();
        // The event's date is the month's last day, built from lengthOfMonth, to test the month's
        // upper edge.
        Date lastDay = new UmmalquraCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), month.lengthOfMonth()).getTime();
        // The app's own load of the server's events is dropped, so that it cannot replace this one.
        SalamRestAPI.getInstance(activity).getRequestQueue().cancelAll(request -> true);
        // The adapter gets one event dated on that day, and the list must show it as its only row.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.islamicEventsRecyclerView);
        ((IslamicEventsAdapter) list.getAdapter()).updateEvents(Collections.singletonList(new IslamicEvent(
                new JSONObject().put("name", "Last day").put("date", new SimpleDateFormat("yyyy-MM-dd").format(lastDay)))));
        // Lets the adapter's change lay out before the rows are counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void todayMenuItemReturnsToTheCurrentMonth() {
        activity.findViewById(R.id.pagerPreviousButton).performClick();
        activity.findViewById(R.id.pagerPreviousButton).performClick();
        // Two months back and a tap on a cell move both the month and the selection away from
        // today, which the next assertion confirms.
        cells().get(10).performClick();
        assertFalse(new SimpleDateFormat("MMMM yyyy").format(new Date()).equals(text(R.id.dateTextView)));

        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_today, 0);
        // The Today item must undo both changes: today's month again with today's day selected.
        assertShowsTodaysMonthWithTodaySelected();
    }
}
