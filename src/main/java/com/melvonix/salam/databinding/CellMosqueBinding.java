/*
 * Binding for the cell_mosque layout: bind wraps an inflated row, and the constructor resolves the
 * row's LinearLayout and its name, address and distance TextViews by ID once, so the fields can be
 * filled without searching the view tree.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout cell_mosque.
 */
public class CellMosqueBinding extends LayoutBinding {

    public final LinearLayout layout;

    public final TextView nameTextView;

    public final TextView addressTextView;

    public final TextView distanceTextView;

    private CellMosqueBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        layout = view(R.id.layout);
        nameTextView = view(R.id.nameTextView);
        addressTextView = view(R.id.addressTextView);
        distanceTextView = view(R.id.distanceTextView);
    }

    /**
     * Takes a view that is already inflated; nothing is inflated here.
     */
    public static CellMosqueBinding bind(View view, DataBindingComponent bindingComponent) {
        return new CellMosqueBinding(bindingComponent, view);
    }
}
