/*
 * Binding for the fragment_calendar_month layout: bind wraps an inflated view, and the constructor
 * resolves by ID its LinearLayout of day views and the RecyclerView of dates, once each, so both
 * can be read directly as fields.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.melvonix.salam.R;

/**
 * The views of layout fragment_calendar_month.
 */
public class FragmentCalendarMonthBinding extends LayoutBinding {

    public final LinearLayout daysContainerViewGroup;

    public final RecyclerView dateRecyclerView;

    private FragmentCalendarMonthBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        daysContainerViewGroup = view(R.id.daysContainerViewGroup);
        dateRecyclerView = view(R.id.dateRecyclerView);
    }

    public static FragmentCalendarMonthBinding bind(View view, DataBindingComponent bindingComponent) {
        return new FragmentCalendarMonthBinding(bindingComponent, view);
    }
}
