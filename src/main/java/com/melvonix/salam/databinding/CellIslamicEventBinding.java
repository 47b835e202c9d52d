/*
 * Binding for the cell_islamic_event layout: bind wraps an inflated row, and the constructor
 * resolves its four TextViews for day, month, event title and Hijri date by ID once.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout cell_islamic_event.
 */
public class CellIslamicEventBinding extends LayoutBinding {

    public final TextView dayTextView;

    public final TextView monthTextView;

    public final TextView eventTitleTextView;

    public final TextView hijriDateTextView;

    /**
     * Private, so instances come only from bind, which takes the view and the component in the
     * opposite order to this constructor.
     */
    private CellIslamicEventBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        dayTextView = view(R.id.dayTextView);
        monthTextView = view(R.id.monthTextView);
        eventTitleTextView = view(R.id.eventTitleTextView);
        hijriDateTextView = view(R.id.hijriDateTextView);
    }

    public static CellIslamicEventBinding bind(View view, DataBindingComponent bindingComponent) {
        return new CellIslamicEventBinding(bindingComponent, view);
    }
}
