/*
 * Binding for the cell_info_window layout: the static bind method wraps an already inflated view,
 * and the constructor resolves its one TextView by ID, so callers read the field rather than
 * searching the view tree each time.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout cell_info_window.
 */
public class CellInfoWindowBinding extends LayoutBinding {

    public final TextView textView;

    private CellInfoWindowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        textView = view(R.id.textView);
    }

    public static CellInfoWindowBinding bind(View view, DataBindingComponent bindingComponent) {
        return new CellInfoWindowBinding(bindingComponent, view);
    }
}
