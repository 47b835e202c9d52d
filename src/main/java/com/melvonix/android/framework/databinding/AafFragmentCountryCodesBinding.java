/*
 * Holds the list and placeholder container of an inflated aaf__fragment_country_codes view, each
 * found by id once in the constructor, so the fields keep pointing at those same views for the
 * binding's life.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.melvonix.android.framework.R;

/**
 * The views of layout aaf__fragment_country_codes.
 */
public class AafFragmentCountryCodesBinding extends LayoutBinding {

    public final RecyclerView recyclerView;

    public final FrameLayout placeholderContainer;

    private AafFragmentCountryCodesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerView = view(R.id.recyclerView);
        placeholderContainer = view(R.id.placeholderContainer);
    }

    /**
     * The only way to make this binding, as the constructor is private.
     */
    public static AafFragmentCountryCodesBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafFragmentCountryCodesBinding(bindingComponent, view);
    }
}
