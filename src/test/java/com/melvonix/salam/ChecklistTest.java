/*
 * Tests the daily checklist screen and the model behind it. Tasks come from the local server;
 * ticking one updates the score and is kept, so after reset a fresh activity shows the same tick.
 * The history is chosen through the toolbar's date picker and shows a stored day read-only;
 * storeYesterday writes that day as a JSON array into the shared preferences that the controller
 * reads. Other tests call ChecklistController's date lookup, the Checklist JSON round trip, Task's
 * HTML title decoding and TaskController's error listener directly.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static com.melvonix.salam.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.controller.ChecklistController;
import com.melvonix.salam.controller.TaskController;
import com.melvonix.salam.model.Checklist;
import com.melvonix.salam.model.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily deeds checklist: today's tasks from the server, ticking, the history, and its rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChecklistTest {

    @Before
    public void setUp() throws Exception {
        // Only the singletons are cleared here; openChecklist marks the tutorial as seen each time
        // it builds an activity.
        AppTestSupport.reset();
    }

    private static MainActivity openChecklist() {
        AppTestSupport.tutorialSeen();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openFromDrawer(activity, R.string.title_activity_checklist);
        return activity;
    }

    private static List<View> taskRows(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_checklist_rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows with a task title are kept, so rows of any other kind in the list are
            // skipped.
            if (list.getChildAt(i).findViewById(R.id.cell_task_tv_title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static CheckBox checkBox(View row) {
        return (CheckBox) row.findViewById(R.id.cell_task_checkbox);
    }

    private static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Only the date moves back; the current time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar;
    }

    /**
     * An earlier day's checklist as the app stores it: one of its two tasks done.
     */
    private static void storeYesterday() {
        Checklist yesterday = new Checklist(daysAgo(1).getTime());
        Task done = new Task("Bersedekah");
        done.setTaskCompleted(true);
        // One of the two tasks is done, so this day's score reads "1/2".
        yesterday.addTasks(done);
        yesterday.addTasks(new Task("Solat Dhuha"));
        RuntimeEnvironment.getApplication().getSharedPreferences("CHECKLIST_CONTROLLER_SAVED_CHECKLISTS", Context.MODE_PRIVATE)
                .edit().putString("CHECKLIST_CONTROLLER_SAVED_CHECKLISTS", new JSONArray().put(yesterday.getJsonObject()).toString()).commit();
    }

    @Test
    public void listsTodaysTasksFromTheServerAndKeepsATickAcrossARestart() throws Exception {
        final JSONArray tasks = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/task"));
        final MainActivity activity = openChecklist();
        // Waits until the server's tasks are listed, one row for each.
        waitFor(() -> taskRows(activity).size() == tasks.length());
        View root = activity.findViewById(R.id.content_main_layout_content);
        // The score reads done/total, none done at first.
        assertEquals("0/" + tasks.length(), text(root, R.id.fragment_checklist_tv_score));
        assertEquals(activity.getString(R.string.title_checklist_today), text(root, R.id.fragment_checklist_tv_day));
        assertEquals("Zikir pagi & petang", text(taskRows(activity).get(2), R.id.cell_task_tv_title));

        // The title is kept so that after the restart the tick is checked on the same task, not
        // just the same position.
        String ticked = text(taskRows(activity).get(1), R.id.cell_task_tv_title);
        checkBox(taskRows(activity).get(1)).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1/" + tasks.length(), text(root, R.id.fragment_checklist_tv_score));

        // A restart: new controllers, reading what was saved.
        AppTestSupport.reset();
        // The activity is built again after reset, so the list can only come from what was saved.
        final MainActivity restarted = openChecklist();
        waitFor(() -> taskRows(restarted).size() == tasks.length());
        assertEquals("1/" + tasks.length(), text(restarted.findViewById(R.id.content_main_layout_content), R.id.fragment_checklist_tv_score));
        View row = taskRows(restarted).get(1);
        assertEquals(ticked, text(row, R.id.cell_task_tv_title));
        assertTrue(checkBox(row).isChecked());
        // Today's tasks stay editable after the restart, unlike a history day.
        assertTrue(checkBox(row).isEnabled());
    }

    @Test
    public void tasksArrivingAfterTheAppIsLeftAndResumedAreListed() throws Exception {
        final JSONArray tasks = new JSONArray(AppTestSupport.get("/wp-json/wp/v2/task"));
        // The server's answers are held until the screen has been paused and resumed.
        final MainActivity activity = AppTestSupport.openFromDrawerAcrossAPause(R.string.title_activity_checklist);
        waitFor(() -> taskRows(activity).size() == tasks.length());
    }

    @Test
    public void historyShowsAnEarlierDayReadOnlyAndNothingForADayWithoutOne() throws Exception {
        storeYesterday();
        final MainActivity activity = openChecklist();
        // Today's list has loaded before another day is picked.
        waitFor(() -> !taskRows(activity).isEmpty());
        View root = activity.findViewById(R.id.content_main_layout_content);

        pickDay(activity, daysAgo(1));
        assertEquals("1/2", text(root, R.id.fragment_checklist_tv_score));
        assertEquals(activity.getString(R.string.title_checklist_history), text(root, R.id.fragment_checklist_tv_day));
        assertEquals(DateFormat.format("d MMM yyyy", daysAgo(1)).toString(), text(root, R.id.fragment_checklist_tv_date));
        View second = taskRows(activity).get(1);
        assertEquals("Solat Dhuha", text(second, R.id.cell_task_tv_title));
        assertFalse(checkBox(second).isEnabled());
        // A click on a history row must change neither the score nor the tick.
        second.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1/2", text(root, R.id.fragment_checklist_tv_score));
        assertFalse(checkBox(taskRows(activity).get(1)).isChecked());

        pickDay(activity, daysAgo(2));
        // No list is stored for two days ago, so the screen shows an empty list and "0/0".
        assertEquals("0/0", text(root, R.id.fragment_checklist_tv_score));
        assertTrue(taskRows(activity).isEmpty());
    }

    private static void pickDay(MainActivity activity, Calendar day) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        // The first toolbar item opens the date picker, which then becomes the latest dialog.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the chosen date; the idle lets the screen show that day.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void findsADayWhateverItsTimeAndTodayIsOneObject() {
        storeYesterday();
        ChecklistController controller = ChecklistController.getSharedInstance(RuntimeEnvironment.getApplication());
        Calendar lateYesterday = daysAgo(1);
        lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
        lateYesterday.set(Calendar.MINUTE, 59);
        // A time late in the day still finds that day's stored list, so the lookup goes by date
        // alone.
        assertEquals(2, controller.getChecklist(lateYesterday.getTime()).getTasks().size());
        assertNull(controller.getChecklist(daysAgo(2).getTime()));

        Calendar earlyToday = Calendar.getInstance();
        earlyToday.set(Calendar.HOUR_OF_DAY, 0);
        earlyToday.set(Calendar.MINUTE, 1);
        // assertSame requires the very object held as today's list, not an equal copy.
        assertSame(controller.getTodaysChecklist(), controller.getChecklist(earlyToday.getTime()));
    }

    @Test
    public void checklistJsonRoundTrip() throws Exception {
        Checklist checklist = new Checklist(daysAgo(3).getTime());
        Task done = new Task("Zikir pagi & petang");
        done.setTaskCompleted(true);
        checklist.addTasks(done);
        checklist.addTasks(new Task("Solat Dhuha"));

        // The copy is rebuilt from the JSON text, so everything equals compares must survive
        // serialising to a string and back.
        Checklist copy = new Checklist(new JSONObject(checklist.getJsonObject().toString()));
        assertEquals(checklist, copy);
        assertEquals(checklist.getTasks(), copy.getTasks());
        // Each task's completion flag must survive the round trip on its own.
        assertTrue(copy.getTasks().get(0).isTaskCompleted());
        assertFalse(copy.getTasks().get(1).isTaskCompleted());
    }

    @Test
    public void serverTasksDecodeEveryCharacterAndAFailedDownloadIsTold() throws Exception {
        // The rendered title's tags must be stripped and its numeric character reference turned
        // into its character, written here as a UTF-16 surrogate pair.
        Task task = new Task(new JSONObject("{\"title\":{\"rendered\":\"<b>Senyum</b> &#128522;\"},\"state\":false}"));
        assertEquals("Senyum \uD83D\uDE0A", task.getTaskTitle());

        TaskController tasks = new TaskController(RuntimeEnvironment.getApplication());
        List<Object> told = new ArrayList<>();
        // The method reference stores every notification the controller sends.
        tasks.registerListener(told::add);
        tasks.onError(new APTJsonVolleyError(new VolleyError()));
        // One failed download must lead to exactly one notification.
        assertEquals(1, told.size());
    }
}
