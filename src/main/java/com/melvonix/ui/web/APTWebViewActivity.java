/*
 * Hosts an APTWebViewFragment in the apt__content container. Intent extras decide whether the
 * fragment loads a URL or raw data with a MIME type and encoding. Without usable extras it uses a
 * default fragment.
 */
package com.melvonix.ui.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class APTWebViewActivity extends AppCompatActivity {

  public static final String EXTRA_URL = "url";
  public static final String EXTRA_DATA = "data";
  public static final String EXTRA_MIMETYPE = "mimeType";
  public static final String EXTRA_ENCODING = "encoding";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.apt__activity_webview);

    APTWebViewFragment fragment = null;

    if (getIntent().getExtras() == null) {
      fragment = new APTWebViewFragment();
    } else {

      String url = getIntent().getExtras().getString(EXTRA_URL);
      String data = getIntent().getExtras().getString(EXTRA_DATA);
      String mimeType = getIntent().getExtras().getString(EXTRA_MIMETYPE);
      String encoding = getIntent().getExtras().getString(EXTRA_ENCODING);

      // A URL takes precedence over data, so an intent carrying both loads the URL. The mimeType
      // and encoding extras may be null when data is used.
      if (url != null) {
        fragment = APTWebViewFragment.newInstance(url);
      } else if (data != null) {
        fragment = APTWebViewFragment.newInstance(data, mimeType, encoding);
      } else {
        fragment = new APTWebViewFragment();
      }
    }

    // After recreation, the fragment manager has already restored the previous fragment here.
    // Replace swaps it for the newly built one instead of stacking a second fragment in the
    // container.
    if (getSupportFragmentManager().findFragmentById(R.id.apt__content) == null) {

      getSupportFragmentManager().beginTransaction()
          .add(R.id.apt__content, fragment)
          .commit();
    } else {

      getSupportFragmentManager().beginTransaction()
          .replace(R.id.apt__content, fragment)
          .commit();
    }
  }
}
