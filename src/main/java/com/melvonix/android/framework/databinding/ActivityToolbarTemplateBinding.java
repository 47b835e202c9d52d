/*
 * Wraps an inflated activity_toolbar_template view with no child lookups, so the binding keeps
 * only the root; bind, calling the private constructor, is the only way to make one.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;

/**
 * Layout activity_toolbar_template, whose views no code reads.
 */
public class ActivityToolbarTemplateBinding extends LayoutBinding {

    private ActivityToolbarTemplateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    public static ActivityToolbarTemplateBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityToolbarTemplateBinding(bindingComponent, view);
    }
}
