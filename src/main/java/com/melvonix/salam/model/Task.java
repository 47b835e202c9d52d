/*
 * Represents one checklist task: a title and a completion flag. A task can be built from JSON,
 * written back to the same JSON shape, or passed between Android components as a Parcelable.
 * getJsonObject writes the title under title.rendered and the flag under state, which is exactly
 * what the JSON constructor reads. That lets a task round-trip through Checklist's JSON.
 */
package com.melvonix.salam.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvonix.salam.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Parcelable {
    private String mTaskTitle;
    private boolean mIsTaskCompleted;

    private static String BUNDLE_TITLE = "titlebundle";
    private static String BUNDLE_TASK_STATE = "taskstatebundle";

    private static String JSON_TITLE_DICT = "title";
    private static String JSON_TITLE_RENDERED = "rendered";
    private static String JSON_TASK_STATE = "state";

    public Task(String taskTitle) {
        mTaskTitle = taskTitle;
    }

    public Task(JSONObject taskJson) {
        if (taskJson.optJSONObject(JSON_TITLE_DICT) != null) {
            mTaskTitle = StringUtils.plainText(taskJson.optJSONObject(JSON_TITLE_DICT).optString(JSON_TITLE_RENDERED));
        }
        // optBoolean gives false when state is missing or is not a boolean, so such a task starts
        // incomplete.
        mIsTaskCompleted = taskJson.optBoolean(JSON_TASK_STATE);
    }

    /**
     * Reads back the single Bundle that writeToParcel wrote, using the same two keys; both sides
     * must change together.
     */
    protected Task(Parcel in) {
        Bundle bundle = in.readBundle();
        mTaskTitle = bundle.getString(BUNDLE_TITLE);
        mIsTaskCompleted = bundle.getBoolean(BUNDLE_TASK_STATE);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Tasks are equal when their titles match and completion is ignored, so a completed task and
     * an open task with the same title compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Task) {
            Task otherTask = (Task)o;
            result = mTaskTitle.equals(otherTask.getTaskTitle());
        } else {
            result = super.equals(o);
        }

        return result;
    }

    public String getTaskTitle() {
        return mTaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        mTaskTitle = taskTitle;
    }

    public boolean isTaskCompleted() {
        return mIsTaskCompleted;
    }

    public void setTaskCompleted(boolean taskCompleted) {
        mIsTaskCompleted = taskCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Packs both fields into one Bundle, so the parcel holds a single entry that the Parcel
     * constructor unpacks.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, mTaskTitle);
        bundle.putBoolean(BUNDLE_TASK_STATE, mIsTaskCompleted);

        dest.writeBundle(bundle);
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject titleObject = new JSONObject();
            titleObject.put(JSON_TITLE_RENDERED, getTaskTitle());
            jsonObject.put(JSON_TITLE_DICT, titleObject);
            jsonObject.put(JSON_TASK_STATE, mIsTaskCompleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


}
