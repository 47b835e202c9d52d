/*
 * Holds the name and code text views of one inflated aaf__cell_country_code cell, each found by id
 * once when bind builds the binding.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.TextView;

import com.melvonix.android.framework.R;

/**
 * The views of layout aaf__cell_country_code.
 */
public class AafCellCountryCodeBinding extends LayoutBinding {

    public final TextView nameTextView;

    public final TextView codeTextView;

    /**
     * If the cell has no view with one of these ids, findViewById gives null and that field stays
     * null.
     */
    private AafCellCountryCodeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        nameTextView = view(R.id.nameTextView);
        codeTextView = view(R.id.codeTextView);
    }

    public static AafCellCountryCodeBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafCellCountryCodeBinding(bindingComponent, view);
    }
}
