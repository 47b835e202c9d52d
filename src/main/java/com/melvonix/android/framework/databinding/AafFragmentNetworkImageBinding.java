/*
 * Holds four views of an inflated aaf__fragment_network_image view, the network image view, the
 * title container and the title and subtitle text views, each found once by id.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.volley.BaseNetworkImageView;

/**
 * The views of layout aaf__fragment_network_image.
 */
public class AafFragmentNetworkImageBinding extends LayoutBinding {

    public final BaseNetworkImageView imageView;

    public final LinearLayout titleContainer;

    public final TextView titleTextView;

    public final TextView subtitleTextView;

    /**
     * The lookups run after super and search the whole tree under the root, so nested views need
     * no lookup through their parent.
     */
    private AafFragmentNetworkImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        imageView = view(R.id.imageView);
        titleContainer = view(R.id.titleContainer);
        titleTextView = view(R.id.titleTextView);
        subtitleTextView = view(R.id.subtitleTextView);
    }

    public static AafFragmentNetworkImageBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafFragmentNetworkImageBinding(bindingComponent, view);
    }
}
