package com.melvonix.salam.controller;

import android.content.Context;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A TaskController that loads the list of tasks.
 */
public class TaskController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<Task>{
    private final Context mContext;
    private List<Task> mTasks = new ArrayList<Task>();

    /**
     * Constructor
     *
     * @param context that can be used by TaskController.
     */
    public TaskController(Context context) {
        // Every instance starts its own download here. getTasks returns an empty list until
        // onSuccess arrives.
        mContext = context;
        loadTasks();
    }


    /**
     * Gets a copy of the list of tasks for processing.
     *
     * @return A copy of the downloaded list of tasks.
     */
    public List<Task> getTasks() {
        List<Task> tasks = new ArrayList<Task>();

        for (Task task : mTasks) {
            // Each copy carries only the title. No other Task fields are copied.
            Task newTask = new Task(task.getTaskTitle());
            tasks.add(newTask);
        }

        return tasks;
    }


    /**
     * Loads the tasks.
     */
    private void loadTasks() {
        SalamRestAPI restAPI = SalamRestAPI.getInstance(mContext);
        restAPI.getModel(Task.class, true, this);
    }


    /**
     * Callback from SalamRestAPI to inform us that the list of Task was downloaded successfully.
     *
     * @param items A list of Task ready for processing.
     */
    @Override
    public void onSuccess(List<Task> items) {
        // The list is replaced rather than appended to, so a repeated download does not duplicate
        // tasks.
        mTasks.clear();
        mTasks.addAll(items);

        notifyListeners();
    }


    /**
     * Callback from SalamRestAPI to inform us that an error has occurred.
     *
     * @param aptJsonVolleyError The error that occurred.
     */
    @Override
    public void onError(APTJsonVolleyError aptJsonVolleyError) {
        // Listeners are told of the failure too; the list keeps its previous contents.
        notifyListeners();
    }

}
