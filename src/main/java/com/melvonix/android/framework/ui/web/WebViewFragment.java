/*
 * Shows a URL in a WebView with JavaScript enabled, optional request headers, and back and forward
 * menu items. newInstance stores the URL and an optional authorization value in the arguments.
 * onCreateView binds the layout, onViewCreated configures the WebView, and onStart loads the URL
 * with the header map. Headers added through putAdditionalHeader or putAdditionalHeaders reach the
 * page only if they are set before onStart, because onStart is the only place that calls loadUrl.
 */
package com.melvonix.android.framework.ui.web;

import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafFragmentWebViewBinding;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment {

    public static final String URL = "url";
    public static final String AUTHORIZATION_HEADER = "authorization.header";

    /**
     * Headers sent with the load in onStart. The map is not kept in the arguments, so entries put
     * by callers are lost when the fragment is re-created; only the authorization value comes back
     * from the arguments.
     */
    private final Map<String, String> mAdditionalHeaders = new HashMap<>();

    private AafFragmentWebViewBinding mBinding;

    /**
     * The authorization value is stored only when non-null, so the containsKey check in onStart
     * decides whether an Authorization entry is added.
     */
    public static WebViewFragment newInstance(@NonNull String url, @Nullable String authorizationHeader) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        if (authorizationHeader != null)
            args.putString(AUTHORIZATION_HEADER, authorizationHeader);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(@NonNull String url) {
        return newInstance(url, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aaf__fragment_web_view, container, false);

        // The binding is kept so later callbacks and getWebView can reach the WebView. It stays
        // null until this line runs.
        mBinding = DataBindingUtil.bind(rootView);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.webView.getSettings().setAllowContentAccess(true);
        mBinding.webView.getSettings().setJavaScriptEnabled(true);
        mBinding.webView.getSettings().setAllowFileAccess(true);
        // The two file-URL restrictions exist only from API 16, so older devices keep the WebView
        // defaults for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBinding.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            mBinding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mBinding.webView.setWebViewClient(new SimpleWebViewClient());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes every item already in the shared menu, including any from the
        // host, before the navigation items are inflated.
        menu.clear();
        inflater.inflate(R.menu.aaf__web_view_navigation_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both navigation items move through the WebView history, or show a short Snackbar when
        // there is nothing to move to. The result still comes from the superclass, so these items
        // are not reported as consumed.
        if (itemId == R.id.menu_back) {
            if (mBinding.webView.canGoBack()) {
                mBinding.webView.goBack();
            } else {
                Snackbar.make(getView(), "Can't go back", Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else if (itemId == R.id.menu_forward) {
            if (mBinding.webView.canGoForward()) {
                mBinding.webView.goForward();
            } else {
                Snackbar.make(getView(), "Can't go forward", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so returning to the fragment loads the argument URL again.
        if (getArguments() != null && getArguments().containsKey(URL)) {
            String url = getArguments().getString(URL);
            if (getArguments().containsKey(AUTHORIZATION_HEADER))
                mAdditionalHeaders.put("Authorization", getArguments().getString(AUTHORIZATION_HEADER));

            // A URL without an http or https scheme goes through guessUrl, which for example gives
            // a bare host name an http scheme.
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                mBinding.webView.loadUrl(url, mAdditionalHeaders);
            } else {
                mBinding.webView.loadUrl(URLUtil.guessUrl(url), mAdditionalHeaders);
            }
        }
    }

    @Nullable
    public WebView getWebView() {
        // Null until onCreateView has bound the layout.
        return mBinding == null
                ? null
                : mBinding.webView;
    }

    public void putAdditionalHeader(@NonNull String key, @NonNull String value) {
        mAdditionalHeaders.put(key, value);
    }

    public void putAdditionalHeaders(@NonNull Map<String, String> additionalHeaders) {
        mAdditionalHeaders.putAll(additionalHeaders);
    }

    public void removeAdditionalHeader(@NonNull String key) {
        // Removing a key that is not present does nothing.
        if (mAdditionalHeaders.containsKey(key)) {
            mAdditionalHeaders.remove(key);
        }
    }

    /**
     * Uses getContext, so the fragment must be attached when this is called.
     */
    public AlertDialog.Builder simpleDialogBuilder(@StringRes int titleRes, @StringRes int messageRes) {
        return new AlertDialog.Builder(getContext())
            .setTitle(titleRes)
            .setMessage(messageRes);
    }
}
