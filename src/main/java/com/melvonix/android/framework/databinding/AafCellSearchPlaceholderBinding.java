/*
 * Wraps an inflated aaf__cell_search_placeholder view with no child lookups, so the binding keeps
 * only the root; bind, calling the private constructor, is the only way to make one.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;

/**
 * Layout aaf__cell_search_placeholder, whose views no code reads.
 */
public class AafCellSearchPlaceholderBinding extends LayoutBinding {

    private AafCellSearchPlaceholderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    public static AafCellSearchPlaceholderBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafCellSearchPlaceholderBinding(bindingComponent, view);
    }
}
