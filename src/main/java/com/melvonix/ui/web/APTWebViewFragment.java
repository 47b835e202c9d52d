/*
 * Displays either a web address or inline content in a WebView, with the mode chosen by which keys
 * the fragment's arguments hold. Each factory method fills the argument bundle with one mode's
 * keys. onCreateView inflates the layout, reads those arguments and loads the URL if one is set,
 * otherwise the inline data, otherwise nothing.
 */
package com.melvonix.ui.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a URL, or else inline data, in a WebView.
 */
public class APTWebViewFragment extends Fragment {

  private static final String ARG_URL = "url";
  private static final String ARG_DATA = "data";
  private static final String ARG_MIMETYPE = "mimeType";
  private static final String ARG_ENCODING = "encoding";

  /**
   * Only the URL key is set, so onCreateView takes the loadUrl branch. A null url is stored as
   * null, and then neither branch runs.
   */
  public static APTWebViewFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString(ARG_URL, url);
    APTWebViewFragment fragment = new APTWebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Mime type and encoding go to WebView.loadData exactly as given, and may be null.
   */
  public static APTWebViewFragment newInstance(String data, String mimeType, String encoding) {
    Bundle args = new Bundle();
    args.putString(ARG_DATA, data);
    args.putString(ARG_MIMETYPE, mimeType);
    args.putString(ARG_ENCODING, encoding);
    APTWebViewFragment fragment = new APTWebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.apt__fragment_webview, container, false);
    WebView webView = (WebView) view.findViewById(R.id.apt__webview);
    Bundle args = getArguments();

    // When both keys are present the URL wins. With no arguments, or with both keys null, the
    // WebView stays blank.
    if (args != null && args.getString(ARG_URL) != null) {
      webView.loadUrl(args.getString(ARG_URL));
    } else if (args != null && args.getString(ARG_DATA) != null) {
      webView.loadData(args.getString(ARG_DATA), args.getString(ARG_MIMETYPE),
          args.getString(ARG_ENCODING));
    }

    return view;
  }
}
