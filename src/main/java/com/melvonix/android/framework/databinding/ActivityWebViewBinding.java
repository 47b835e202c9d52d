/*
 * Holds the toolbar and content container of an inflated activity_web_view view; both are found by
 * id once, in the private constructor that bind calls.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.melvonix.android.framework.R;

/**
 * The views of layout activity_web_view.
 */
public class ActivityWebViewBinding extends LayoutBinding {

    public final Toolbar toolbar;

    public final FrameLayout container;

    /**
     * A missing id leaves its field null, since findViewById returns null for it.
     */
    private ActivityWebViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = view(R.id.toolbar);
        container = view(R.id.container);
    }

    public static ActivityWebViewBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityWebViewBinding(bindingComponent, view);
    }
}
