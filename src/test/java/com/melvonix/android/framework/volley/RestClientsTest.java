/*
 * Robolectric tests for the REST client classes, run against a local HTTP server that each test
 * starts in setUp. The echo endpoints answer with the method, path, query, headers and body they
 * received as JSON, so each test can check what the client sent. Listener callbacks run
 * asynchronously and add successes and errors alike to one results list, which the tests poll with
 * LocalServer.await before reading. The remaining tests cover error mapping, ISO date parsing and
 * paged lists.
 */
package com.melvonix.android.framework.volley;

import static com.melvonix.android.framework.LocalServer.BASE_URL;
import static com.melvonix.android.framework.LocalServer.await;
import static org.junit.Assert.*;

import android.content.Context;

import com.melvonix.android.framework.LocalServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** RestClient, JsonRestClient, RequestBuilder and WordPressClient against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RestClientsTest {

  /**
   * The base URL points every request at the local server. The header set in the constructor is
   * added to every request, and the server reports header names in lower case, as x-client.
   */
  static class Client extends WordPressClient {
    Client(Context context) {
      super(context);
      putHeader("X-Client", "salam");
    }

    @Override public String getBaseUrl() { return BASE_URL; }
  }

  /** A list element, built from each JSON object of a list. */
  public static class Post implements JsonRepresentation {
    /**
     * The raw JSON element is kept as it is, so toJson returns exactly what the list contained.
     */
    final JSONObject json;

    public Post(JSONObject json) { this.json = json; }

    @Override public void updateWithJson(JSONObject jsonObject) { }

    @Override public JSONObject toJson() { return json; }
  }

  private Client client;
  /**
   * Successes and errors are stored in arrival order. Tests read index 0, or index 1 for a second
   * request.
   */
  private final List<Object> results = new ArrayList<>();

  private final RequestBuilder.OnResponseListener<Object> listener = new RequestBuilder.OnResponseListener<Object>() {
    @Override public void onSuccess(Object result) { results.add(result); }

    @Override public void onError(RequestError requestError) { results.add(requestError); }
  };

  /**
   * The server is started before the client is created, so every request finds it running.
   */
  @Before public void setUp() {
    LocalServer.start();
    client = new Client(RuntimeEnvironment.getApplication());
  }

  /**
   * Waits for the first callback and casts the result to a JSON object. If an error arrives
   * instead, the cast throws.
   */
  private JSONObject echo() {
    await(() -> !results.isEmpty());
    return (JSONObject) results.get(0);
  }

  @Test public void getSendsUrlParametersAndTheClientHeaders() throws JSONException {
    // A parameter with a null value is left out of the query, so only q arrives. The ampersand is
    // encoded, so the value is not split in two.
    client.GET("echo/search").putUrlParameter("q", "masjid & surau").putUrlParameter("none", null)
        .setResponseListener(listener).dispatchIn(client.getRequestQueue());

    JSONObject echo = echo();
    assertEquals("GET /echo/search", echo.getString("method") + " " + echo.getString("path"));
    assertEquals("{\"q\":\"masjid & surau\"}", echo.getJSONObject("query").toString());
    assertEquals("salam", echo.getJSONObject("headers").getString("x-client"));
  }

  @Test public void postSendsTheBodyAsJson() throws JSONException {
    // Numbers in the JSON body are written with four decimal places: 3.14159 becomes 3.1416, while
    // the integer 5 stays 5.
    client.POST("echo").putBody("name", "Salam").putBody("count", 5).putBody("pi", 3.14159)
        .setResponseListener(listener).dispatchIn(client.getRequestQueue());

    JSONObject echo = echo();
    assertEquals("application/json; charset=utf-8", echo.getJSONObject("headers").getString("content-type"));
    JSONObject body = new JSONObject(echo.getString("body"));
    assertEquals("Salam 5 3.1416", body.getString("name") + " " + body.getString("count") + " " + body.getString("pi"));
  }

  @Test public void urlEncodedBodyTakesListsAndNumbersWithADecimalPoint() throws JSONException {
    Locale locale = Locale.getDefault();
    // A German default locale would write a comma as the decimal mark. The request is built while
    // that locale is in force, to show that the body still uses a point.
    Locale.setDefault(Locale.GERMANY);
    try {
      client.POST("echo").setParameterEncoding(RequestBuilder.ParameterEncoding.URL_ENCODED)
          .putBody("days", Arrays.<Object>asList(1, 2)).putBody("pi", 3.14159)
          .setResponseListener(listener).dispatchIn(client.getRequestQueue());
    } finally {
      // The previous locale is restored even if building the request throws, so later tests are
      // unaffected.
      Locale.setDefault(locale);
    }

    JSONObject echo = echo();
    assertEquals("application/x-www-form-urlencoded; charset=utf-8", echo.getJSONObject("headers").getString("content-type"));
    // A list is written as its JSON text and then URL-encoded: [1,2] becomes %5B1%2C2%5D. The
    // pairs are compared as a set because their order is not fixed.
    assertEquals(new TreeSet<>(Arrays.asList("days=%5B1%2C2%5D", "pi=3.1416")),
        new TreeSet<>(Arrays.asList(echo.getString("body").split("&"))));
  }

  @Test public void stringResponseRequestSendsItsHeadersAndBody() throws JSONException {
    // With the STRING response type, the listener receives the raw response text instead of parsed
    // JSON.
    client.POST("echo").putBody("name", "Salam").expect(RequestBuilder.ResponseType.STRING)
        .setResponseListener(listener).dispatchIn(client.getRequestQueue());

    await(() -> !results.isEmpty());
    JSONObject echo = new JSONObject((String) results.get(0));
    assertEquals("salam", echo.getJSONObject("headers").getString("x-client"));
    assertEquals("Salam", new JSONObject(echo.getString("body")).getString("name"));
  }

  /** Its dates are what the test reads. */
  static class Stamp extends JsonRecord {
    @Override public JSONObject toJson() { return null; }
  }

  @Test public void jsonRecordReadsIsoTimesAndKeepsTheTimeOfDay() throws ParseException {
    Stamp stamp = new Stamp();
    // Z means UTC: 2020-01-02 03:04:05 UTC is 1577934245000 ms.
    assertEquals(1577934245000L, stamp.getDate("2020-01-02T03:04:05Z").getTime());
    // Milliseconds and a +0800 offset are both honoured: 1577934245000 - 28800000 + 250 =
    // 1577905445250.
    assertEquals(1577905445250L, stamp.getDate("2020-01-02T03:04:05.250+0800").getTime());
    // Text with no zone is read in the default zone, and the seconds are kept, just as
    // SimpleDateFormat reads it.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"), stamp.getDate("2020-01-02 03:04:05"));
  }

  @Test public void multipartPostSendsEachPartWithItsHeaders() throws JSONException {
    // The form parts come from prepareFormData, and the request is dispatched from requestBuilder,
    // which receives the builder.
    client.POST("echo/upload", new RestClient.MultipartFormDataBuilder() {
      @Override public void prepareFormData(MultipartFormData form) {
        form.appendPartWithData("PNG".getBytes(), "photo", "card.png", "image/png");
      }

      @Override public void requestBuilder(RequestBuilder builder) {
        builder.setResponseListener(listener).dispatchIn(client.getRequestQueue());
      }
    });

    JSONObject echo = echo();
    String contentType = echo.getJSONObject("headers").getString("content-type");
    // The boundary is sixteen characters of lower-case hex digits and hyphens, written in quotes.
    assertTrue(contentType, contentType.matches("multipart/form-data; boundary=\"[0-9a-f-]{16}\""));
    // The boundary is the text between the quotes.
    String boundary = contentType.substring(contentType.indexOf('"') + 1, contentType.length() - 1);
    // Each part opens with "--" and the boundary, then its headers, a blank line and its bytes.
    // Content-Length is 3 for the three bytes. The body closes with the boundary followed by "--".
    assertEquals("--" + boundary + "\r\n"
        + "Content-Disposition: form-data; name=\"photo\"; filename=\"card.png\"\r\n"
        + "Content-Type: image/png; charset=utf-8\r\n"
        + "Content-Length: 3\r\n\r\nPNG\r\n--" + boundary + "--\r\n", echo.getString("body"));
  }

  @Test public void httpErrorBecomesJsonRequestErrorWithStatusAndBody() throws JSONException {
    // A 404 arrives as a JsonRequestError that holds the status code and the error body parsed as
    // JSON.
    client.getList(Post.class, "wp-json/wp/v2/no_such_type", new JsonRestClient.OnListListener<Post>() {
      @Override public void onSuccess(List<Post> data) { results.add(data); }

      @Override public void onError(RequestError error) { results.add(error); }
    });

    await(() -> !results.isEmpty());
    JsonRequestError error = (JsonRequestError) results.get(0);
    assertEquals(404, error.getStatusCode());
    assertEquals("rest_no_route", ((JSONObject) error.getResponseObject()).getString("code"));
    // A JSON array where an object is expected is an unexpected response.
    client.GET("wp-json/wp/v2/zone").setResponseListener(new RequestBuilder.OnResponseListener<JSONObject>() {
      @Override public void onSuccess(JSONObject result) { results.add(result); }

      @Override public void onError(RequestError requestError) { results.add(requestError); }
    }).dispatchIn(client.getRequestQueue());
    await(() -> results.size() > 1);
    // The error carries UNEXPECTED_RESPONSE in place of an HTTP status code.
    assertEquals(RequestError.UnexpectedError.UNEXPECTED_RESPONSE, ((RequestError) results.get(1)).getStatusCode());
  }

  @Test public void wordPressListIsPaged() throws JSONException {
    // Page 2 at 3 items per page starts with the fourth item, so the ids 4, 5 and 6 come back.
    client.getListFromWordPress(Post.class, "wp-json/wp/v2/zone", 2, 3, new JsonRestClient.OnListListener<Post>() {
      @Override public void onSuccess(List<Post> data) { results.add(data); }

      @Override public void onError(RequestError error) { results.add(error); }
    });

    await(() -> !results.isEmpty());
    List<String> ids = new ArrayList<>();
    for (Object post : (List<?>) results.get(0)) {
      ids.add(((Post) post).toJson().getString("id"));
    }
    assertEquals("[4, 5, 6]", ids.toString());
  }
}
