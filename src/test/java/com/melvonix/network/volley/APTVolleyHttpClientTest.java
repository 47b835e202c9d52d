/*
 * Robolectric tests for APTVolleyHttpClient and APTVolleyImageUtils, run against a local HTTP
 * server started in setUp. Every response or error from the client listener is added to one
 * results list, and result() waits for the first entry. The echo endpoints report what was sent,
 * so the tests check query parameters, the JSON body and the headers. The last test loads pictures
 * into image views and checks the drawable and the tag.
 */
package com.melvonix.network.volley;

import static com.melvonix.android.framework.LocalServer.BASE_URL;
import static com.melvonix.android.framework.LocalServer.await;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melvonix.android.framework.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** APTVolleyHttpClient and APTVolleyImageUtils against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class APTVolleyHttpClientTest {

  /**
   * Every request goes to the local server and carries the X-Client header.
   */
  static class Api extends APTVolleyHttpClient {
    Api(Context context) {
      super(context);
      setBaseUrl(BASE_URL);
      putHeader("X-Client", "salam");
    }
  }

  private Api api;
  private final List<Object> results = new ArrayList<>();

  /**
   * Successes and APTJsonVolleyErrors go into the same list, so each test casts to the type it
   * expects.
   */
  private final APTVolleyHttpClient.OnHttpResponseListener listener = new APTVolleyHttpClient.OnHttpResponseListener() {
    @Override public void onSuccess(Object response) { results.add(response); }

    @Override public void onError(APTJsonVolleyError error) { results.add(error); }
  };

  @Before public void setUp() {
    LocalServer.start();
    api = new Api(RuntimeEnvironment.getApplication());
  }

  private Object result() {
    await(() -> !results.isEmpty());
    return results.get(0);
  }

  @Test public void getAnswersTheJsonArray() throws JSONException {
    // A query string written into the path is passed through as it is. With per_page=2, two zones
    // come back as a JSON array.
    api.GET("wp-json/wp/v2/zone?per_page=2", null, listener);

    JSONArray zones = (JSONArray) result();
    assertEquals(2, zones.length());
    assertEquals("SGR01", zones.getJSONObject(0).getString("zone_code"));
  }

  @Test public void getSendsItsParametersInTheQuery() throws JSONException {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("q", "masjid & surau");
    parameters.put("page", 2);
    // Map entries become query parameters. The number 2 is sent as the text "2", and the ampersand
    // stays inside the value.
    api.GET("echo/search", parameters, listener);

    JSONObject query = ((JSONObject) result()).getJSONObject("query");
    assertEquals("masjid & surau 2", query.getString("q") + " " + query.getString("page"));
  }

  @Test public void postSendsJsonBodyHeadersAndLanguage() throws JSONException {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("zone", "SGR01");
    parameters.put("days", Arrays.asList(1, 2));
    // The map is sent as a JSON body, and the list inside it becomes the array [1,2].
    api.POST("echo/plan", parameters, listener);

    JSONObject echo = (JSONObject) result();
    assertEquals("POST", echo.getString("method"));
    JSONObject headers = echo.getJSONObject("headers");
    // Accept-Language carries the default locale's language alongside the custom header.
    assertEquals(Locale.getDefault().getLanguage() + " salam", headers.getString("accept-language") + " " + headers.getString("x-client"));
    JSONObject body = new JSONObject(echo.getString("body"));
    assertEquals("SGR01 [1,2]", body.getString("zone") + " " + body.getJSONArray("days"));
  }

  @Test public void httpErrorBecomesAPTJsonVolleyError() throws JSONException {
    api.GET("wp-json/wp/v2/no_such_type", null, listener);

    APTJsonVolleyError error = (APTJsonVolleyError) result();
    // The 404 status and the parsed JSON error body are both carried on the error.
    assertEquals(404, error.getStatusCode());
    assertEquals("rest_no_route", ((JSONObject) error.getResponseObject()).getString("code"));
  }

  @Test public void imageUtilsLoadsTheImageIntoTheView() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ImageView imageView = new ImageView(activity);
    activity.setContentView(imageView);
    List<Bitmap> loaded = new ArrayList<>();

    // The resource id is shown while the picture loads. The callback receives the bitmap, or null
    // together with an error.
    APTVolleyImageUtils.setImage(BASE_URL + "/images/kaaba.png", imageView, android.R.drawable.ic_menu_gallery,
        (bitmap, e) -> {
          if (bitmap != null) {
            loaded.add(bitmap);
          }
        });

    await(() -> !loaded.isEmpty());
    assertSame(loaded.get(0), ((BitmapDrawable) imageView.getDrawable()).getBitmap());
    // The view's tag is set to the loaded URL.
    assertEquals(BASE_URL + "/images/kaaba.png", imageView.getTag());

    // Cleared before its load has started, the view stays empty.
    ImageView cleared = new ImageView(activity);
    activity.setContentView(cleared);
    APTVolleyImageUtils.setImage(BASE_URL + "/images/cleared.png", cleared, 0,
        (bitmap, e) -> {
          if (bitmap != null) {
            loaded.add(bitmap);
          }
        });
    APTVolleyImageUtils.setImage(null, cleared);
    // The first load still delivers its bitmap to the callback, but the cleared view shows
    // nothing.
    await(() -> loaded.size() > 1);
    assertNull(cleared.getDrawable());
  }
}
