/*
 * Feeds the tasks of one Checklist into the advertisement-aware base adapter and binds each task
 * row. Rows are created as TaskViewHolder cells wired to the fragment's check listener, while
 * advertisement rows are left to the base class. The checkbox of each row is enabled only when the
 * checklist shown is the controller's own object for today.
 */
package com.melvonix.salam.ui.checklist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.ChecklistController;
import com.melvonix.salam.model.Checklist;
import com.melvonix.salam.model.Task;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.List;

/**
 * Adapter that displays the list of daily tasks
 *
 */
public class ChecklistsAdapter extends BaseAdvertisementAdapter<Task> {

    /**
     * Passed to every TaskViewHolder created, so all row taps reach the same handler.
     */
    private TaskViewHolder.OnTaskCheckListener mTaskCheckListener;
    private Checklist mChecklist;

    public ChecklistsAdapter(Checklist checklist, TaskViewHolder.OnTaskCheckListener taskCheckListener,
                             DFPAdvertisementViewHolder.AdvertisementListener advertisementListener) {
        super(advertisementListener);
        mTaskCheckListener = taskCheckListener;
        setChecklist(checklist);
    }

    /**
     * A null checklist clears the items; otherwise the checklist's task list becomes the item
     * list.
     */
    public void setChecklist(Checklist checklist) {
        mChecklist = checklist;
        if(mChecklist != null) {
            List<Task> tasks = mChecklist.getTasks();
            setItems(tasks);
        } else {
            setItems(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Advertisement rows are built by the base class; every other view type becomes a task
        // row.
        switch(viewType) {
            // Advertisement view type
            case VIEW_TYPE_ADVERTISEMENT:
                viewHolder = super.onCreateViewHolder(viewGroup, viewType);
                break;
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_task, viewGroup, false);
                viewHolder = new TaskViewHolder(view, mTaskCheckListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Advertisement holders are skipped. getItem is given the raw adapter position and maps it
        // through the base class.
        if(viewHolder instanceof TaskViewHolder) {
            // The CheckBox is enabled only when this checklist is the controller's object for
            // today, the same reference test used by ChecklistFragment.onTaskCheck.
            final Task task = getItem(position);
            ((TaskViewHolder) viewHolder).setTask(task);
            ((TaskViewHolder) viewHolder).setEnabled(mChecklist == ChecklistController.getSharedInstance(viewHolder.itemView.getContext()).getTodaysChecklist());
        }
    }

    @Override
    public boolean shouldDisplayAdvertisement() {
        // The advertisement is always included in the checklist.
        return true;
    }
}
