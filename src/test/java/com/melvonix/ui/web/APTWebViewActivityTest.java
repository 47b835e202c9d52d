/*
 * Robolectric tests checking that APTWebViewActivity loads its EXTRA_URL, or, without a URL, its
 * EXTRA_DATA as that MIME type. Each test reads what was loaded from the WebView's Robolectric
 * shadow.
 */
package com.melvonix.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class APTWebViewActivityTest {

  /**
   * setup() takes the activity through create, start and resume, so any load made in those steps
   * has happened by the time the view is returned.
   */
  private WebView start(Intent intent) {
    APTWebViewActivity activity =
        Robolectric.buildActivity(APTWebViewActivity.class, intent).setup().get();
    return (WebView) activity.findViewById(R.id.apt__webview);
  }

  @Test public void loadsTheUrlExtra() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), APTWebViewActivity.class)
        .putExtra(APTWebViewActivity.EXTRA_URL, "https://about.example/page");

    assertEquals("https://about.example/page", shadowOf(start(intent)).getLastLoadedUrl());
  }

  @Test public void loadsTheDataExtraWithoutAUrl() {
    String html = "<html><body><h1>Salam</h1></body></html>";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), APTWebViewActivity.class)
        .putExtra(APTWebViewActivity.EXTRA_DATA, html)
        .putExtra(APTWebViewActivity.EXTRA_MIMETYPE, "text/html");

    // ShadowWebView records loadData calls here and keeps loadDataWithBaseURL calls apart, so this
    // passes only if the activity calls loadData.
    ShadowWebView.LoadData loaded = shadowOf(start(intent)).getLastLoadData();
    assertEquals(html, loaded.data);
    assertEquals("text/html", loaded.mimeType);
  }
}
