/*
 * Runs the Orchestra client SDK under Robolectric against the local replacement server, covering
 * sessions and identities, profiles, installations and subscriptions, settings and pushed
 * messages. Before each test, launch starts the server, clears the Installation singleton and
 * calls Orchestrate.with, then runs the looper until a new anonymous user is current. Listener
 * results land in Reply objects and are awaited through LocalServer.await, which keeps the looper
 * that delivers responses running. relaunch and serveFrom reset or redirect the SDK's static state
 * mid-test. get reads the server's records directly over HTTP to check what the SDK sent.
 */
package com.melvonix.android.framework.orchestra;

import static com.melvonix.android.framework.LocalServer.BASE_URL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvonix.android.framework.BaseActivity;
import com.melvonix.android.framework.LocalServer;
import com.melvonix.android.framework.authenticate.AuthError;
import com.melvonix.android.framework.authenticate.AuthSession;
import com.melvonix.android.framework.authenticate.AuthFramework;
import com.melvonix.android.framework.authenticate.AuthUser;
import com.melvonix.android.framework.authenticate.identity.IdentityType;
import com.melvonix.android.framework.firebase.PushNotificationObject;
import com.melvonix.android.framework.orchestra.identity.IdentitiesController;
import com.melvonix.android.framework.orchestra.identity.OrchestraIdentity;
import com.melvonix.android.framework.orchestra.identity.OrchestraProfile;
import com.melvonix.android.framework.orchestra.installation.Installation;
import com.melvonix.android.framework.orchestra.installation.InstallationsController;
import com.melvonix.android.framework.orchestra.installation.OrchestraInstanceIdService;
import com.melvonix.android.framework.orchestra.installation.OrchestraMessagingService;
import com.melvonix.android.framework.orchestra.installation.Subscription;
import com.melvonix.android.framework.orchestra.settings.Setting;
import com.melvonix.android.framework.orchestra.settings.SettingsController;
import com.melvonix.android.framework.volley.JsonRequestError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The Orchestra SDK, as an app's Application wires it with Orchestrate.with, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OrchestraTest {

  /**
   * Sent by the SDK through Orchestrate.with and by get as the X-Application-Key header, so both
   * reach the same application's data on the server.
   */
  private static final String KEY = "local-application-key";

  private final Application app = RuntimeEnvironment.getApplication();

  /** What a listener reported; done once it was called. */
  static class Reply<T> {
    /**
     * Kept apart from value so a null answer, such as a null AuthError for success, still counts
     * as received.
     */
    boolean done;
    T value;

    void set(T value) {
      this.value = value;
      done = true;
    }
  }

  /**
   * Waits until the listener has run, up to LocalServer's 20 s limit, then returns what it
   * reported, which may be null.
   */
  private static <T> T await(Reply<T> reply) {
    LocalServer.await(() -> reply.done);
    return reply.value;
  }

  /** Each test is a new launch: it starts with an anonymous session of its own. */
  @Before public void launch() throws Exception {
    // Also drops the image loader of an earlier test, so in-flight image requests from it cannot
    // block this one.
    LocalServer.start();
    // The installation is kept for the life of the process; this launch's is made anew.
    Field installation = Installation.class.getDeclaredField("singleton");
    installation.setAccessible(true);
    installation.set(null, null);
    // The SDK creates its anonymous session asynchronously, so the current user is not usable yet
    // when this returns.
    Orchestrate.Companion.with(app, KEY, BASE_URL + "/orchestra", true);
    AuthUser before = AuthUser.current();
    // Compares references, so this returns once AuthUser.current is any object other than the one
    // before the call.
    LocalServer.await(() -> AuthUser.current() != before);
  }

  /** A new launch of the app: the user and controllers held in memory are dropped, and the SDK is set up again from what it saved. */
  private void relaunch() throws Exception {
    // Stopping the old client's request queue keeps its pending responses from arriving in the
    // relaunched SDK.
    Field client = OrchestraRestClient.class.getDeclaredField("singleton");
    client.setAccessible(true);
    ((OrchestraRestClient) client.get(null)).getRequestQueue().stop();
    // Nulling the rest client, the current user and the identities controller makes
    // Orchestrate.with rebuild them from what was saved. The Installation singleton is left as it
    // is.
    for (Field field : new Field[]{client, AuthUser.class.getDeclaredField("sCurrent"), IdentitiesController.class.getDeclaredField("singleton")}) {
      field.setAccessible(true);
      field.set(null, null);
    }
    // From here AuthUser.current is restored from saved storage rather than from memory.
    Orchestrate.Companion.with(app, KEY, BASE_URL + "/orchestra", true);
  }

  /** Where nothing listens: each request fails at once, without a reply. */
  private static final String UNREACHABLE = "http://127.0.0.1:1/orchestra";

  /** Sends the SDK's requests to baseUrl until the next test's launch. */
  private void serveFrom(String baseUrl) {
    Orchestrate.Companion.with(app, KEY, baseUrl, true);
  }

  private static String token() {
    // Throws NullPointerException if there is no current user or session.
    return AuthUser.current().getSession().getToken();
  }

  private static UUID profileUuid() {
    // Casts to OrchestraProfile, so this fails with ClassCastException if the profile is of
    // another type.
    return ((OrchestraProfile) AuthUser.current().getProfile()).getUuid();
  }

  private static OrchestraIdentity identity() {
    // Takes the first USERPASS identity; throws IndexOutOfBoundsException if the user has none.
    return (OrchestraIdentity) AuthUser.current().getExistingIdentities(IdentityType.USERPASS).get(0);
  }

  private static AuthError signUp(String name, String password) {
    Reply<AuthError> reply = new Reply<>();
    // Adds the identity to the current user, anonymous after launch; a null error means the server
    // accepted it.
    AuthUser.current().addIdentity(new OrchestraIdentity(IdentityType.USERPASS, name, password), reply::set);
    return await(reply);
  }

  private static AuthError login(String name, String password) {
    Reply<AuthError> reply = new Reply<>();
    // Only the error is kept; the new session is read afterwards through AuthUser.current.
    AuthUser.current().loginWithIdentity(new OrchestraIdentity(IdentityType.USERPASS, name, password),
        (session, error) -> reply.set(error));
    return await(reply);
  }

  /** What the server holds, read straight over HTTP; "status" is the HTTP status. */
  private static JSONObject get(String path, String token) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "/orchestra/" + path).openConnection();
      connection.setRequestProperty("X-Application-Key", KEY);
      // Without a token no Authorization header is sent; installation records are read that way.
      if (token != null) {
        connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      int status = connection.getResponseCode();
      // For status 400 and above, getInputStream throws, so the error stream is read instead.
      // Either body must be a JSON object, otherwise the JSONException becomes an AssertionError.
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private Installation createdInstallation() {
    // current returns at once while the create request runs; "createdAt" is the preference the
    // tests below treat as the sign that the server created the record.
    Installation installation = Installation.Companion.current(app);
    LocalServer.await(() -> Installation.Companion.sharedPreferences(app).contains("createdAt"));
    return installation;
  }

  @Test public void anonymousSessionIsCreatedAndKeptForTheNextLaunch() throws Exception {
    AuthUser user = AuthUser.current();
    // Right after launch the user holds an authenticated anonymous session, and the server's
    // profiles/me for its token names the same profile UUID.
    assertTrue(user.getSession().isAuthenticated());
    assertTrue(user.isAnonymous());
    assertEquals(profileUuid().toString(), get("profiles/me", token()).getString("uuid"));

    // A second with in the same process must keep the existing session: token and profile UUID
    // stay equal to the captured user's.
    Orchestrate.Companion.with(app, KEY, BASE_URL + "/orchestra", true);

    assertEquals(user.getSession().getToken(), token());
    assertEquals(((OrchestraProfile) user.getProfile()).getUuid(), profileUuid());
  }

  @Test public void signUpThenLoginWithTheIdentity() {
    String name = "user-" + UUID.randomUUID();
    UUID anonymousProfile = profileUuid();
    String anonymousToken = token();

    // Adding an identity upgrades the anonymous user in place: it stops being anonymous and keeps
    // its profile UUID, but receives a new token.
    assertNull(signUp(name, "secret"));
    assertFalse(AuthUser.current().isAnonymous());
    assertEquals(anonymousProfile, profileUuid());
    assertNotEquals(anonymousToken, token());

    // Logging in with the new identity returns to the same profile, and the identity keeps its
    // name as identifier.
    assertNull(login(name, "secret"));
    assertEquals(anonymousProfile, profileUuid());
    assertEquals(name, identity().getIdentifier());
  }

  @Test public void eachNewSessionIsBroadcastOnce() throws Exception {
    // A one-element array lets the anonymous receiver increment the counter.
    int[] changed = {0};
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        changed[0]++;
      }
    };
    // Sign-up, logout and login should each broadcast ACTION_SESSION_CHANGED once, giving counts
    // of 1, 2 and 3 in turn.
    LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(AuthFramework.ACTION_SESSION_CHANGED));
    String name = "user-" + UUID.randomUUID();

    assertNull(signUp(name, "secret"));
    assertEquals(1, changed[0]);
    Reply<AuthError> loggedOut = new Reply<>();
    // Logout replaces the session with a new anonymous one, which counts as a session change.
    AuthUser.current().logout(loggedOut::set);
    assertNull(await(loggedOut));
    assertEquals(2, changed[0]);
    // The anonymous session created by logout is valid on the server and names the current
    // profile.
    assertEquals(get("profiles/me", token()).getString("uuid"), profileUuid().toString());
    assertNull(login(name, "secret"));
    assertEquals(3, changed[0]);
    LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
  }

  @Test public void signedUpIdentityChangesItsPasswordOnTheNextLaunch() throws Exception {
    String name = "user-" + UUID.randomUUID();
    assertNull(signUp(name, "secret"));

    // The identity read back after relaunch comes from saved state and must be activated before
    // its password can be changed.
    relaunch();
    assertTrue(identity().isActivated());
    Reply<AuthError> changed = new Reply<>();
    AuthUser.current().changeChallengeForIdentity(identity(), "secret", "new-secret", false, changed::set);

    // The password change must succeed on the restored session, and the new password must then log
    // in.
    assertNull(await(changed));
    assertNull(login(name, "new-secret"));
  }

  @Test public void wrongPasswordIsAnInvalidChallenge() {
    String name = "user-" + UUID.randomUUID();
    assertNull(signUp(name, "secret"));

    // A wrong password is reported as INVALID_CHALLENGE, not as a generic failure.
    assertEquals(AuthError.ErrorType.INVALID_CHALLENGE, login(name, "not-secret").getErrorType());
  }

  @Test public void requestsThatGetNoReplyReportAnError() throws Exception {
    // An error body with only a free-text "error" field maps to UNKNOWN.
    assertEquals(AuthError.ErrorType.UNKNOWN,
        new OrchestraAuthError(new JSONObject().put("error", "Service unavailable")).getErrorType());
    // Port 1 on the loopback address refuses connections, so every request fails right away.
    serveFrom(UNREACHABLE);

    assertNotNull(signUp("user-" + UUID.randomUUID(), "secret"));
    // The failed sign-up leaves the user anonymous; login and a new session report errors as well.
    assertTrue(AuthUser.current().isAnonymous());
    assertNotNull(login("user", "secret"));
    Reply<AuthError> session = new Reply<>();
    AuthFramework.newSession((created, error) -> session.set(error));
    assertNotNull(await(session));
  }

  @Test public void repliesWithoutTheirFieldsKeepTheSessionAndListNothing() {
    String token = token();
    // Requests now go to the server's /echo path, whose replies this test relies on lacking the
    // fields the SDK reads.
    serveFrom(BASE_URL + "/echo");
    OrchestraRestClient client = OrchestraRestClient.Companion.shared(app);
    OrchestraIdentity identity = new OrchestraIdentity(IdentityType.USERPASS, "user", "secret");
    Reply<AuthSession> anonymous = new Reply<>();
    Reply<AuthSession> added = new Reply<>();
    Reply<AuthSession> loggedIn = new Reply<>();

    // Calls the client directly; only the current token is checked, and none of the three replies
    // may replace it.
    client.createAnonymousSession((session, error) -> anonymous.set(session));
    await(anonymous);
    assertEquals(token, token());
    client.addIdentity(identity, AuthUser.current(), (session, error) -> added.set(session));
    await(added);
    assertEquals(token, token());
    client.loginWithIdentity(identity, (session, error) -> loggedIn.set(session));
    await(loggedIn);
    assertEquals(token, token());

    Reply<List<Subscription>> subscriptions = new Reply<>();
    // A random installation the server never saw. The subscription and settings lists must come
    // back empty, not null, or size() would throw.
    InstallationsController.Companion.shared(app).fetchSubscriptionsForInstallation(
        new Installation(app, UUID.randomUUID()), (records, error) -> subscriptions.set(records));
    assertEquals(0, await(subscriptions).size());
    Reply<List<Setting>> settings = new Reply<>();
    SettingsController.INSTANCE.refreshSettings(app, (list, error) -> settings.set(list));
    assertEquals(0, await(settings).size());
  }

  @Test public void savedIdentityKeepsItsChallengeOnTheNextLaunch() throws Exception {
    // Saves the identity together with its password; after relaunch the restored identity must
    // still carry challenge "secret".
    AuthUser.current().setIdentities(Collections.singletonList(new OrchestraIdentity(IdentityType.USERPASS, "user", "secret")));

    relaunch();

    assertEquals("secret", identity().challenge);
  }

  @Test public void logoutEndsTheSessionAndStartsAnAnonymousOne() throws Exception {
    assertNull(signUp("user-" + UUID.randomUUID(), "secret"));
    String token = token();
    Reply<AuthError> reply = new Reply<>();

    AuthUser.current().logout(reply::set);

    assertNull(await(reply));
    // The server rejects the old token with 401 after logout, and the current user holds a new
    // anonymous token.
    assertEquals(401, get("profiles/me", token).getInt("status"));
    assertNotEquals(token, token());
    assertTrue(AuthUser.current().isAnonymous());
  }

  @Test public void changePasswordNeedsTheOldOne() {
    String name = "user-" + UUID.randomUUID();
    assertNull(signUp(name, "secret"));
    OrchestraIdentity identity = identity();
    Reply<AuthError> wrong = new Reply<>();
    Reply<AuthError> changed = new Reply<>();

    // Changing the password with a wrong old one fails with INVALID_CHALLENGE. With the right one
    // it succeeds, and afterwards only the new password is used to log in.
    AuthUser.current().changeChallengeForIdentity(identity, "not-secret", "new-secret", false, wrong::set);
    assertEquals(AuthError.ErrorType.INVALID_CHALLENGE, await(wrong).getErrorType());
    AuthUser.current().changeChallengeForIdentity(identity, "secret", "new-secret", false, changed::set);
    assertNull(await(changed));

    assertNull(login(name, "new-secret"));
  }

  @Test public void profileIsFetchedAndSaved() {
    Reply<OrchestraProfile> fetched = new Reply<>();
    // The fetched profile must be the current user's, by UUID.
    OrchestraRestClient.Companion.shared(app).fetchProfile((profile, error) -> fetched.set(profile));
    OrchestraProfile profile = await(fetched);
    assertEquals(profileUuid(), profile.getUuid());

    // A detail set and saved must be returned by a fresh fetch, and must also appear in the
    // profile provider's cached profile.
    profile.setDetail("city", "Shah Alam");
    Reply<JsonRequestError> saved = new Reply<>();
    profile.save(app, saved::set);
    assertNull(await(saved));

    Reply<OrchestraProfile> refetched = new Reply<>();
    OrchestraRestClient.Companion.shared(app).fetchProfile((result, error) -> refetched.set(result));
    assertEquals("Shah Alam", await(refetched).getDetail("city"));
    assertEquals("Shah Alam", ((OrchestraProfile) AuthFramework.shared().getProfileProvider().getCachedProfile()).getDetail("city"));
  }

  @Test public void installationIsCreatedThenUpdatedWithThePushTokenOnStart() throws Exception {
    Installation installation = createdInstallation();
    String path = "installations/" + installation.getUuid();
    // The server's record exists with os "Android" but has no push token until an activity starts.
    assertEquals("Android", get(path, null).getString("os"));
    assertFalse(get(path, null).has("push_token"));

    // Starting an activity makes the installation send an update with the push token, package
    // name, last launch time and current profile UUID.
    installation.onStartActivity(Robolectric.buildActivity(BaseActivity.class).setup().get());

    // Polls the server, one HTTP read per check, until the asynchronous update has arrived.
    LocalServer.await(() -> get(path, null).has("push_token"));
    JSONObject record = get(path, null);
    assertEquals(FirebaseInstanceId.getInstance().getToken(), record.getString("push_token"));
    assertEquals(app.getPackageName(), record.getString("app_identifier"));
    assertTrue(record.has("last_launched_at"));
    assertEquals(profileUuid().toString(), record.getString("user_profile_uuid"));
  }

  @Test public void installationThatTheServerFailedToCreateIsNotMarkedCreated() {
    serveFrom(UNREACHABLE);
    Reply<Boolean> created = new Reply<>();
    // Marks done when the create request to /installations finishes, whether it succeeded or
    // failed, since no SDK listener reports it.
    RequestQueue.RequestEventListener finished = (request, event) -> {
      if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("/installations")) {
        created.set(true);
      }
    };
    RequestQueue queue = OrchestraRestClient.Companion.shared(app).getRequestQueue();
    queue.addRequestEventListener(finished);

    Installation.Companion.current(app);
    await(created);
    queue.removeRequestEventListener(finished);

    // A create request that failed must not leave the "createdAt" preference behind.
    assertFalse(Installation.Companion.sharedPreferences(app).contains("createdAt"));
  }

  /**
   * Builds strings of "type uuid" with " related" appended when present, in a set so that order
   * does not matter.
   */
  private Set<String> subscriptions(Installation installation) {
    Reply<List<Subscription>> reply = new Reply<>();
    InstallationsController.Companion.shared(app).fetchSubscriptionsForInstallation(installation, (records, error) -> reply.set(records));
    Set<String> listed = new HashSet<>();
    for (Subscription subscription : await(reply)) {
      listed.add(subscription.getSubjectType() + " " + subscription.getSubjectUuid()
          + (TextUtils.isEmpty(subscription.getRelated()) ? "" : " " + subscription.getRelated()));
    }
    return listed;
  }

  @Test public void subscriptionsWaitForTheRefreshedPushTokenThenAreListed() throws Exception {
    Installation installation = createdInstallation();
    UUID mosque = UUID.randomUUID();
    UUID event = UUID.randomUUID();
    // Before the token refresh, subscribing must not yet show up on the server.
    installation.subscribeTo(app, "mosque", mosque, null);
    assertEquals(0, subscriptions(installation).size());

    // After the refreshed token, the earlier subscription and the new one with related "1445" must
    // both be listed. The installation record must carry the current token.
    Robolectric.setupService(OrchestraInstanceIdService.class).onTokenRefresh();
    installation.subscribeTo(app, new Subscription("event", event, "1445"));

    Set<String> expected = new HashSet<>(Arrays.asList("mosque " + mosque, "event " + event + " 1445"));
    // Polls until both subscriptions are listed, since they are sent asynchronously.
    LocalServer.await(() -> subscriptions(installation).equals(expected));
    assertEquals(FirebaseInstanceId.getInstance().getToken(),
        get("installations/" + installation.getUuid(), null).getString("push_token"));
  }

  @Test public void refreshedSettingsAnswerByNameAndOutlastAFailedRefresh() {
    Reply<List<Setting>> reply = new Reply<>();
    SettingsController.INSTANCE.refreshSettings(app, (settings, error) -> reply.set(settings));
    // The replacement server serves three settings.
    assertEquals(3, await(reply).size());

    assertEquals("support@salam.example", SettingsController.INSTANCE.getStringValueOrDefault("support_email", null));
    assertEquals("none", SettingsController.INSTANCE.getStringValueOrDefault("no_such_setting", "none"));
    // A numeric setting reads as an int, while a setting whose value is not a number, such as the
    // email, gives the default 7.
    assertEquals(Integer.valueOf(30), SettingsController.INSTANCE.getIntValueOrDefault("news_refresh_minutes", 0));
    assertEquals(Integer.valueOf(7), SettingsController.INSTANCE.getIntValueOrDefault("support_email", 7));

    // A failed refresh reports its error and keeps the earlier values, so lookups still answer.
    serveFrom(UNREACHABLE);
    Reply<Exception> failed = new Reply<>();
    SettingsController.INSTANCE.refreshSettings(app, (settings, error) -> failed.set(error));
    assertNotNull(await(failed));
    assertEquals("support@salam.example", SettingsController.INSTANCE.getStringValueOrDefault("support_email", null));
  }

  /** An app's messaging service: prayer news pushed as title and body. */
  public static class PrayerNewsService extends OrchestraMessagingService {
    @Override public int getSmallNotificationIconResource() { return android.R.drawable.stat_notify_chat; }

    @Override public int getLargeNotificationIconResource() { return android.R.drawable.sym_def_app_icon; }

    /**
     * Names the file under filesDir where received messages are cached; the last test reads it
     * back.
     */
    @Override public String getCacheIdentifier() { return "prayer_news"; }

    @Override public PushNotificationObject getNotificationFromRemoteMessage(RemoteMessage remoteMessage) {
      PushNotificationObject notification = new PushNotificationObject();
      notification.setTitle(remoteMessage.getData().get("title"));
      notification.setBody(remoteMessage.getData().get("body"));
      return notification;
    }

    @Override public PendingIntent getResultPendingIntentFromPushNotification(PushNotificationObject notification) {
      // Opens a plain Activity. An explicit mutability flag is required for PendingIntent on
      // recent Android releases.
      return PendingIntent.getActivity(this, 0, new Intent(this, Activity.class), PendingIntent.FLAG_IMMUTABLE);
    }
  }

  @Test public void pushedMessageIsCachedToFileAndShown() throws Exception {
    Map<String, String> data = new HashMap<>();
    data.put("title", "Maghrib");
    data.put("body", "Maghrib in 10 minutes");

    // Delivers the message straight to a Robolectric-created service; caching and the notification
    // both happen within this call.
    Robolectric.setupService(PrayerNewsService.class).onMessageReceived(new RemoteMessage(data));

    // The cache file's first line is a JSON object with the title, and the shown notification's
    // text is the body.
    List<String> cached = Files.readAllLines(new File(app.getFilesDir(), "prayer_news").toPath());
    assertEquals("Maghrib", new JSONObject(cached.get(0)).getString("title"));
    List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals("Maghrib in 10 minutes", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
  }
}
