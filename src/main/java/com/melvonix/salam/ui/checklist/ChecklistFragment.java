/*
 * Shows one day's task checklist, lets the user tick tasks only on today's list, and lets them
 * browse earlier days through a date picker. displayTasksForDate is the single path that loads a
 * checklist from the shared ChecklistController and refreshes the adapter, date, score and day
 * title. It runs on first display, after a date is picked and whenever the controller reports an
 * update. A tick flows from TaskViewHolder to onTaskCheck, which toggles the task, saves through
 * the controller and redraws. Analytics events go to the Tag Manager data layer.
 */
package com.melvonix.salam.ui.checklist;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.ChecklistController;
import com.melvonix.salam.model.Checklist;
import com.melvonix.salam.model.Task;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * ChecklistFragment that displays the list of the users daily tasks.
 * Users are able to check the tasks that they have completed
 * as well as change the date to view their previous checklists.
 *
 */
public class ChecklistFragment extends SLMBaseFragment implements TaskViewHolder.OnTaskCheckListener, BaseAsyncController.OnUpdateListener {

    /**
     * Public tag taken from the class's simple name.
     */
    public static String TAG = ChecklistFragment.class.getSimpleName();
    // Google Analytics / Tag Manager Tracking
    private static String EVENT_CATEGORY = "Jurnal Amalan";
    /**
     * Category and screen name sent with every event pushed by trackHistoryAction.
     */
    private static String HISTORY_EVENT_CATEGORY = "History";
    private static String HISTORY_SCREEN_NAME = "History";

    /**
     * Built in onViewCreated and handed to the picker each time the history menu item opens it.
     */
    private DatePickerDialog.OnDateSetListener dateHandler;

    /**
     * Starts at the current moment, so the first display is today; displayTasksForDate replaces it
     * with whichever day is shown.
     */
    private Calendar mCurrentCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    private TextView mDateTV;
    private TextView mScoreTV;
    private RecyclerView mChecklistRV;
    private TextView mDayTitleTV;

    private ChecklistController mChecklistController;

    /**
     * The checklist currently shown; it may be null when the controller has none for the date, and
     * it is never null-checked in onTaskCheck.
     */
    private Checklist mChecklist;
    private ChecklistsAdapter mChecklistAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);
        mDateTV = (TextView) view.findViewById(R.id.fragment_checklist_tv_date);
        mScoreTV = (TextView) view.findViewById(R.id.fragment_checklist_tv_score);
        mDayTitleTV = (TextView) view.findViewById(R.id.fragment_checklist_tv_day);
        mChecklistRV = (RecyclerView) view.findViewById(R.id.fragment_checklist_rv);
        // Needed for onCreateOptionsMenu to be called so the history menu appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // App bar and background
        setTransparentAppBar(false, false);
        setBackgroundResource(R.drawable.bg_pattern);
        getActivity().setTitle(R.string.title_activity_checklist);
        ((SLMBaseActivity) getActivity()).setScreenName("Jurnal Amalan");

        mChecklistController = ChecklistController.getSharedInstance(getActivity());
        // The fragment is notified through onControllerUpdated; onPause removes it again.
        mChecklistController.registerListener(this);

        // RecyclerView
        mChecklistRV.setHasFixedSize(true);
        RecyclerView.LayoutManager taskLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mChecklistRV.setLayoutManager(taskLayoutManager);

        // Adapter
        mChecklistAdapter = new ChecklistsAdapter(null, ChecklistFragment.this, this);
        // The adapter starts with no checklist and no items; the displayTasksForDate call that
        // follows fills it through setChecklist, because mChecklistAdapter is already set.
        mChecklistRV.setAdapter(mChecklistAdapter);

        // Display the current date and list of tasks
        displayTasksForDate(mCurrentCalendar);

        // Only invoked when the user confirms a date in the dialog from showHistoryCalendar.
        dateHandler = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
                                                         Locale.getDefault());
                // The month is zero-based, as DatePicker supplies it, so picking the third month
                // arrives as 2. The fields not set keep the current time of day.
                calendar.set(year, month, day);
                displayTasksForDate(calendar);
                // Two events are pushed for each picked date, both labelled with the day of the
                // month only.
                trackHistoryAction("Calendar", String.valueOf(day));
                trackHistoryAction("History List", String.valueOf(day));
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.checklist_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any selected item opens the date picker, since the item id is not checked.
        showHistoryCalendar(dateHandler);
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again after each pause; onViewCreated registers it first.
        mChecklistController.registerListener(this);
    }

    @Override
    public void onPause() {
        // Pairs with the registerListener calls in onViewCreated and onResume.
        mChecklistController.unregisterListener(this);
        super.onPause();
    }

    /**
     * Makes the given calendar the shown day and fetches its checklist by Date. A null checklist
     * clears the list and shows a score of 0/0. The day title is chosen by comparing formatted day
     * strings, so the time of day is ignored.
     */
    private void displayTasksForDate(Calendar calendar) {
        mCurrentCalendar = calendar;
        mChecklist = mChecklistController.getChecklist(mCurrentCalendar.getTime());
        if(mChecklistAdapter == null) {
            mChecklistAdapter = new ChecklistsAdapter(mChecklist, ChecklistFragment.this, ChecklistFragment.this);
        } else {
            mChecklistAdapter.setChecklist(mChecklist);
        }

        // Pattern "d MMM yyyy" gives the day number without padding, the short month name and the
        // four-digit year.
        mDateTV.setText(DateFormat.format("d MMM yyyy", mCurrentCalendar.getTime()));
        if(mChecklist != null) {
            // Completed count over total count, e.g. 3 of 10 tasks ticked shows "3/10".
            mScoreTV.setText(String.format("%d/%d", mChecklist.getCompletedTasks().size(), mChecklist.getTasks().size()));
        } else {
            mScoreTV.setText(String.format("%d/%d", 0, 0));
        }

        // Check if selected date is today's date or not,
        // Update the day title
        if(!DateFormat.format("d MMM yyyy", calendar.getTime()).equals(DateFormat.format("d MMM yyyy", new Date()))) {
            // Any day other than today gets the history title; the else-if repeats the same test,
            // so exactly one title is set.
            mDayTitleTV.setText(R.string.title_checklist_history);
        } else if(DateFormat.format("d MMM yyyy", calendar.getTime()).equals(DateFormat.format("d MMM yyyy", new Date()))) {
            mDayTitleTV.setText(R.string.title_checklist_today);
        }
    }

    @Override
    public void onTaskCheck(Task task, TaskViewHolder viewHolder) {
        // Compared by reference: only the very object the controller returns as today's checklist
        // can be changed, so taps on a past day's list do nothing.
        if(mChecklist == mChecklistController.getTodaysChecklist()) {
            // Toggles the model rather than reading the CheckBox; the save runs before the redraw,
            // and the score is recomputed from the updated list.
            task.setTaskCompleted(!task.isTaskCompleted());
            mChecklistController.save();
            mChecklistAdapter.notifyDataSetChanged();
            mScoreTV.setText(String.format("%d/%d", mChecklist.getCompletedTasks().size(), mChecklist.getTasks().size()));
            trackUserAction(EVENT_CATEGORY, task.getTaskTitle(), "Check");
        }
    }

    /**
     * Opens on the currently shown day and tracks the history event as soon as the dialog appears,
     * whether or not a date is then picked.
     */
    private void showHistoryCalendar(DatePickerDialog.OnDateSetListener dateHandler) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateHandler, mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH),
                                                                 mCurrentCalendar.get(Calendar.DAY_OF_MONTH));
        // Dates after the present moment cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.checklist_date_picker_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This listener is set only for the negative button, so the check always passes
                // here.
                if(which == DialogInterface.BUTTON_NEGATIVE) {
                    trackHistoryAction("Back Button", "Back to Jurnal Amalan");
                }
            }
        });
        datePickerDialog.show();
        trackUserAction(EVENT_CATEGORY, "History", "History");
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Reloads the checklist for the day already shown, which keeps a past day in view rather
        // than jumping to today.
        if (controller == mChecklistController) {
            displayTasksForDate(mCurrentCalendar);
        }
    }

    /**********
     * Google Analytics Tracking
     **********/
    private void trackHistoryAction(@NonNull String eventAction, @NonNull String eventLabel) {
        // Pushes a "userAction" event with the fixed history category and screen name, the given
        // action and label, and a value of 1.
        DataLayer dataLayer = TagManager.getInstance(getActivity()).getDataLayer();
        Map<String, Object> attributes = DataLayer.mapOf("eventCategory", HISTORY_EVENT_CATEGORY, "eventAction", eventAction, "eventLabel", eventLabel,
                                                         "eventValue", 1, "screenName", HISTORY_SCREEN_NAME);
        dataLayer.pushEvent("userAction", attributes);
    }

}
