/*
 * Holds one day's tasks and converts them to and from JSON of the form {date: "yyyy-MM-dd", tasks:
 * [...]}. Each task entry is written by Task.getJsonObject and read back by the Task JSON
 * constructor. Two checklists are equal when their dates fall on the same calendar day in the
 * default time zone, whatever their tasks. getTasks exposes the live task list, and addTasks grows
 * it.
 */
package com.melvonix.salam.model;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checklist {

    private Date mDate;

    private List<Task> mTasks = new ArrayList<>();

    private static String DATE_JSON = "date";
    private static String TASKS_JSON = "tasks";

    public Checklist(Date date) {
        mDate = date;
    }

    public Checklist(JSONObject checklistJson) {
        JSONArray tasksJson = checklistJson.optJSONArray(TASKS_JSON);

        for (int i = 0; i < tasksJson.length(); i++) {
            JSONObject taskJson = tasksJson.optJSONObject(i);
            Task task = new Task(taskJson);
            mTasks.add(task);
        }

        // The date uses the same yyyy-MM-dd pattern that getJsonObject writes, so a saved
        // checklist round-trips. A parse failure only prints the stack trace and leaves mDate
        // null.
        String dateString = checklistJson.optString(DATE_JSON);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        try {
            mDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only year, month and day are compared, so a checklist stamped at 09:00 equals one stamped at
     * 21:00 on the same day. Any argument that is not a Checklist gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Checklist) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.setTime(mDate);
            Checklist anotherChecklist = (Checklist)o;

            Calendar anotherCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            anotherCalendar.setTime(anotherChecklist.getDate());

            result = ((calendar.get(Calendar.YEAR) == anotherCalendar.get(Calendar.YEAR)) &&
                    (calendar.get(Calendar.MONTH) == anotherCalendar.get(Calendar.MONTH)) &&
                    (calendar.get(Calendar.DAY_OF_MONTH) == anotherCalendar.get(Calendar.DAY_OF_MONTH)));
        }

        return result;
    }

    public Date getDate() {
        return mDate;
    }

    public List<Task> getTasks() {
        return mTasks;
    }

    public void addTasks(Task task) {
        mTasks.add(task);
    }

    /**
     * Builds a new list on each call, holding the same Task objects whose isTaskCompleted is true.
     * Adding to or removing from the result leaves mTasks unchanged.
     */
    public List<Task> getCompletedTasks() {
        List<Task> completedTasks = new ArrayList<>();
        for (Task aTask : mTasks) {
            if (aTask.isTaskCompleted()) {
                completedTasks.add(aTask);
            }
        }

        return completedTasks;
    }

    public JSONObject getJsonObject() {
        JSONObject checklistJson = new JSONObject();

        JSONArray tasksJsonArray = new JSONArray();
        for (Task task : mTasks) {
            tasksJsonArray.put(task.getJsonObject());
        }

        try {
            String formattedDate = DateFormat.format("yyyy-MM-dd", mDate).toString();
            checklistJson.put(DATE_JSON, formattedDate);
            checklistJson.put(TASKS_JSON, tasksJsonArray);
        } catch (JSONException e) {
            Log.e("Checklist", "Error converting checklist to JSON = " + e.getLocalizedMessage());
        }


        return checklistJson;
    }
}
