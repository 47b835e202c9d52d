package com.melvonix.salam.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvonix.salam.model.Checklist;
import com.melvonix.salam.model.Task;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps one checklist a day: today's is built from the tasks the server lists, and every day's
 * checklist is stored as JSON so that earlier days can be looked at again.
 */
public class ChecklistController extends BaseAsyncController implements BaseAsyncController.OnUpdateListener {

    private static final String SAVED_CHECKLISTS = "CHECKLIST_CONTROLLER_SAVED_CHECKLISTS";

    private static ChecklistController sharedInstance;
    private final Context mContext;
    private final TaskController mTaskController;
    private final List<Checklist> mChecklists = new ArrayList<>();

    public static ChecklistController getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ChecklistController(context.getApplicationContext());
        }

        return sharedInstance;
    }

    private ChecklistController(Context context) {
        mContext = context;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SAVED_CHECKLISTS, Context.MODE_PRIVATE);
        try {
            JSONArray checklistsJson = new JSONArray(sharedPreferences.getString(SAVED_CHECKLISTS, "[]"));
            for (int i = 0; i < checklistsJson.length(); i++) {
                mChecklists.add(new Checklist(checklistsJson.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("ChecklistController", "Error reading the saved checklists = " + e.getLocalizedMessage());
        }

        mTaskController = new TaskController(mContext);
        mTaskController.registerListener(this);
    }

    /**
     * Today's checklist, made on the first call of the day; the server's tasks that it lacks
     * (by title) are added to it. getChecklist(today) returns this same object.
     */
    public Checklist getTodaysChecklist() {
        Checklist todaysChecklist = new Checklist(new Date());
        int index = mChecklists.indexOf(todaysChecklist);
        if (index >= 0) {
            todaysChecklist = mChecklists.get(index);
        } else {
            mChecklists.add(todaysChecklist);
        }

        for (Task task : mTaskController.getTasks()) {
            if (!todaysChecklist.getTasks().contains(task)) {
                todaysChecklist.addTasks(task);
            }
        }

        return todaysChecklist;
    }

    /**
     * @return The checklist of the date's day, or null for an earlier day with none.
     */
    public Checklist getChecklist(Date date) {
        Checklist checklist = new Checklist(date);
        if (checklist.equals(new Checklist(new Date()))) {
            return getTodaysChecklist();
        }

        int index = mChecklists.indexOf(checklist);
        return (index >= 0) ? mChecklists.get(index) : null;
    }

    /**
     * Stores every day's checklist, ticks included.
     */
    public void save() {
        JSONArray checklistsJson = new JSONArray();
        for (Checklist checklist : mChecklists) {
            checklistsJson.put(checklist.getJsonObject());
        }

        mContext.getSharedPreferences(SAVED_CHECKLISTS, Context.MODE_PRIVATE).edit()
                .putString(SAVED_CHECKLISTS, checklistsJson.toString())
                .apply();
    }

    /**
     * The tasks have arrived, or failed to: today's checklist takes those there are and is
     * stored, so the day keeps its record even when nothing is ticked.
     */
    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        getTodaysChecklist();
        save();
        notifyListeners();
    }
}
