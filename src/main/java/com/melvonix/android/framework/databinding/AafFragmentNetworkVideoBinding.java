/*
 * Wraps an inflated aaf__fragment_network_video view with no child lookups, so the binding keeps
 * only the root; bind, calling the private constructor, is the only way to make one.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;

/**
 * Layout aaf__fragment_network_video, whose views no code reads.
 */
public class AafFragmentNetworkVideoBinding extends LayoutBinding {

    private AafFragmentNetworkVideoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    public static AafFragmentNetworkVideoBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafFragmentNetworkVideoBinding(bindingComponent, view);
    }
}
