/*
 * Binding for the cell_date layout: bind wraps an already inflated view, and the constructor looks
 * up its single date TextView by ID once, so callers reuse the field instead of searching the view
 * tree again.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout cell_date.
 */
public class CellDateBinding extends LayoutBinding {

    public final TextView dateTextView;

    private CellDateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        dateTextView = view(R.id.dateTextView);
    }

    public static CellDateBinding bind(View view, DataBindingComponent bindingComponent) {
        return new CellDateBinding(bindingComponent, view);
    }
}
