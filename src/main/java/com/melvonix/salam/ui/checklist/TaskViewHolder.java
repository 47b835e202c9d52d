/*
 * Holds one task row. Clicks on the row or on its CheckBox are forwarded with the bound task, and
 * the row shows the task's title and completion state. The holder never changes the task itself;
 * the listener decides what a tap does.
 */
package com.melvonix.salam.ui.checklist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Task;

/**
 * View Holder that shows a task in the Checklist
 *
 */
public class TaskViewHolder extends RecyclerView.ViewHolder {

    private TextView mTaskTitle;
    private CheckBox mCheckBox;

    /**
     * Null until setTask runs, so a click before the first bind forwards a null task.
     */
    private Task mTask;

    /**
     * Implemented by ChecklistFragment, which toggles and saves the task.
     */
    public interface OnTaskCheckListener {
        void onTaskCheck(Task task, TaskViewHolder viewHolder);
    }

    public TaskViewHolder(View itemView, final OnTaskCheckListener handler) {
        super(itemView);

        // Member Variables
        mTaskTitle = (TextView) itemView.findViewById(R.id.cell_task_tv_title);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.cell_task_checkbox);

        // Events
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the row and the CheckBox report the same event, so either tap toggles the
                // task once.
                handler.onTaskCheck(mTask, TaskViewHolder.this);
            }
        });
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox flips its own checked state before this runs; the shown state
                // matches the task again only when update runs on the next bind.
                handler.onTaskCheck(mTask, TaskViewHolder.this);
            }
        });
    }

    public void setTask(Task task) {
        mTask = task;
        update();
    }

    /**
     * Requires setTask to have been called first; it copies the title and sets the box from the
     * task's completion flag.
     */
    public void update() {
        mTaskTitle.setText(mTask.getTaskTitle());
        if(mTask.isTaskCompleted()){
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
    }

    public void setEnabled(boolean enabled) {
        // Only the CheckBox is disabled; the row's click listener still forwards taps to the
        // handler.
        mCheckBox.setEnabled(enabled);
    }

}
