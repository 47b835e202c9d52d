/*
 * Holds the web view of an inflated aaf__fragment_web_view view, found by id once when bind builds
 * the binding; each bind call makes a fresh binding rather than reusing an earlier one.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.webkit.WebView;

import com.melvonix.android.framework.R;

/**
 * The views of layout aaf__fragment_web_view.
 */
public class AafFragmentWebViewBinding extends LayoutBinding {

    public final WebView webView;

    private AafFragmentWebViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        webView = view(R.id.webView);
    }

    public static AafFragmentWebViewBinding bind(View view, DataBindingComponent bindingComponent) {
        return new AafFragmentWebViewBinding(bindingComponent, view);
    }
}
