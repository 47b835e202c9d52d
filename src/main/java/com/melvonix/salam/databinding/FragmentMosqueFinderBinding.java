/*
 * Binding for the fragment_mosque_finder layout: bind wraps the inflated screen, and the
 * constructor resolves by ID its map container, search box, user-location button, results list and
 * no-results label, once each.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout fragment_mosque_finder.
 */
public class FragmentMosqueFinderBinding extends LayoutBinding {

    /**
     * A plain FrameLayout, not a map view; any map shown must be placed into it at run time.
     */
    public final FrameLayout mapContainer;

    /**
     * The platform SearchView from android.widget, not the support library one, so its listener
     * types come from the framework.
     */
    public final SearchView searchView;

    public final ImageButton userLocationButton;

    public final RecyclerView mosqueRecyclerView;

    public final TextView noResultsTextView;

    private FragmentMosqueFinderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        mapContainer = view(R.id.mapContainer);
        searchView = view(R.id.searchView);
        userLocationButton = view(R.id.userLocationButton);
        mosqueRecyclerView = view(R.id.mosqueRecyclerView);
        noResultsTextView = view(R.id.noResultsTextView);
    }

    public static FragmentMosqueFinderBinding bind(View view, DataBindingComponent bindingComponent) {
        return new FragmentMosqueFinderBinding(bindingComponent, view);
    }
}
