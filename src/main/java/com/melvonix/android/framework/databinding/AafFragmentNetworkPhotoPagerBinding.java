/*
 * Holds the view pager and page indicator of an inflated aaf__fragment_network_photo_pager view,
 * found by id once when bind builds the binding.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvonix.android.framework.R;
import com.pixelcan.inkpageindicator.InkPageIndicator;

/**
 * The views of layout aaf__fragment_network_photo_pager.
 */
public class AafFragmentNetworkPhotoPagerBinding extends LayoutBinding {

    public final ViewPager photosViewPager;

    public final InkPageIndicator pageIndicator;

    /**
     * Both fields are final and set only here; if the layout lacks either id, findViewById returns
     * null and that field stays null.
     */
    private AafFragmentNetworkPhotoPagerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        photosViewPager = view(R.id.photosViewPager);
        pageIndicator = view(R.id.pageIndicator);
    }

    public static AafFragmentNetworkPhotoPagerBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafFragmentNetworkPhotoPagerBinding(bindingComponent, view);
    }
}
