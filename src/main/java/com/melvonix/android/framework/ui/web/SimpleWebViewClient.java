package com.melvonix.android.framework.ui.web;

import android.webkit.WebViewClient;

/**
 * With a client set, links open inside the WebView itself rather than in a browser app.
 */
public class SimpleWebViewClient extends WebViewClient {
}
