/*
 * Robolectric tests cover WebViewActivity and WebViewFragment. The start helper builds the
 * activity from an intent carrying a URL and a title, and can recreate it. It then idles the
 * looper and finds the fragment by its simple-class-name tag to reach its WebView. ShadowWebView
 * records the last URL, the extra headers and the back calls. The fragment tests add
 * WebViewFragment to a plain FragmentActivity with commitNow, so the page has loaded by the time
 * the headers are read.
 */
package com.melvonix.android.framework.ui.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvonix.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

  private WebViewActivity activity;

  private WebView start(String url, String title) {
    return start(url, title, false);
  }

  private WebView start(String url, String title, boolean recreated) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
        .putExtra(WebViewActivity.ARGS_WEB_URL, url)
        .putExtra(WebViewActivity.ARGS_TITLE, title);
    ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    activity = (recreated ? controller.recreate() : controller).get();
    // Idling lets the fragment transaction run, so the lookup by tag finds the fragment.
    shadowOf(Looper.getMainLooper()).idle();
    return ((WebViewFragment) activity.getSupportFragmentManager()
        .findFragmentByTag(WebViewFragment.class.getSimpleName())).getWebView();
  }

  /**
   * Idling lets the queued snackbar show before its text view from the design library is read.
   */
  private String snackbar() {
    shadowOf(Looper.getMainLooper()).idle();
    return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
  }

  @Test public void loadsTheUrlInsideUnderTheTitle() {
    WebView webView = start("https://about.example/terma-penggunaan", "Terma");

    assertEquals("Terma", activity.getSupportActionBar().getTitle());
    assertEquals("https://about.example/terma-penggunaan", shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(shadowOf(webView).getWebViewClient() instanceof SimpleWebViewClient);
    assertEquals("http://about.example/", shadowOf(start("about.example", "Salam")).getLastLoadedUrl());

    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }

  @Test public void recreationKeepsTheOneRestoredFragment() {
    WebView webView = start("https://about.example/terma-penggunaan", "Terma", true);

    assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    // The restored fragment loads the same URL again after recreation.
    assertEquals("https://about.example/terma-penggunaan", shadowOf(webView).getLastLoadedUrl());
  }

  @Test public void backAndForwardNavigateOrSayTheyCant() {
    WebView webView = start("https://about.example/", "Salam");
    Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    // The toolbar menu holds exactly two items, with back first.
    assertEquals(2, menu.size());
    assertEquals(activity.getString(R.string.aaf__back), menu.getItem(0).getTitle());

    // A fresh WebView can go neither back nor forward, so each click shows a snackbar message
    // instead of navigating.
    shadowOf(activity).clickMenuItem(R.id.menu_back);
    assertEquals("Can't go back", snackbar());
    shadowOf(activity).clickMenuItem(R.id.menu_forward);
    assertEquals("Can't go forward", snackbar());

    ShadowWebView shadow = shadowOf(webView);
    // Once canGoBack is true, the back item calls goBack exactly once.
    shadow.setCanGoBack(true);
    shadowOf(activity).clickMenuItem(R.id.menu_back);
    assertEquals(1, shadow.getGoBackInvocations());
  }

  @Test public void fragmentSendsItsExtraHeaders() {
    FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
    WebViewFragment fragment = WebViewFragment.newInstance("https://about.example/notis-privasi");
    // Headers are changed before commit, so the first load carries them. The put-then-remove
    // leaves only Authorization.
    fragment.putAdditionalHeaders(Collections.singletonMap("Authorization", "Bearer 1"));
    fragment.putAdditionalHeader("Accept-Language", "ms");
    fragment.removeAdditionalHeader("Accept-Language");
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

    assertEquals(Collections.singletonMap("Authorization", "Bearer 1"),
        shadowOf(fragment.getWebView()).getLastAdditionalHttpHeaders());
  }

  @Test public void fragmentSendsTheAuthorizationHeaderItWasMadeWith() {
    FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
    // The second argument is sent as the Authorization header's value.
    WebViewFragment fragment = WebViewFragment.newInstance("https://about.example/akaun", "Bearer 2");
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

    assertEquals(Collections.singletonMap("Authorization", "Bearer 2"),
        shadowOf(fragment.getWebView()).getLastAdditionalHttpHeaders());
  }
}
