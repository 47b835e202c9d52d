/*
 * Exercises the dialog, keyboard, up-navigation, tracking and placeholder helpers of BaseActivity
 * and BaseFragment, under Robolectric with BaseApplication as the application. Dialogs are read
 * through latestDialog, which drains the main looper first so a dialog shown by posted work is
 * registered. Buttons are pressed through click, which drains it again so the listener has run
 * before any assertion. JUnit makes a new test instance for each method, so each test gets its own
 * resumed activity.
 */
package com.melvonix.android.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseActivityTest {

  /**
   * setup drives the activity through create, start and resume until it is visible, so dialogs and
   * fragments can attach to it.
   */
  private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

  /**
   * The cast fails with ClassCastException if the latest dialog is not a support AlertDialog.
   */
  private static AlertDialog latestDialog() {
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  // The dialog hands a button's click to its listener through the main looper.
  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Reads the standard message view; a dialog without one gives a null view and a
   * NullPointerException here.
   */
  private static String message(AlertDialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * Presses the positive button of the latest dialog, then expects the next started intent to open
   * this app's details screen in system settings, addressed as a package: URI.
   */
  private void assertOpensThisAppsSettings() {
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
  }

  @Test public void neverAskAgainDialogOpensThisAppsSettings() {
    // Title and message come from string resources; only the button behaviour is checked.
    activity.showDialogForNeverAskAgain(R.string.title_error, R.string.message_generic_message);
    assertOpensThisAppsSettings();
  }

  @Test public void errorDialogsShowTheErrorOrTheGenericMessage() {
    // The test expects a message of a single space to be shown as the generic message string.
    activity.showErrorDialog(new Error(" "));
    assertEquals(activity.getString(R.string.message_generic_message), message(latestDialog()));

    // createErrorDialog returns the dialog unshown; show makes it the latest dialog. The error's
    // own text is shown, and the dialog must not be cancelable.
    activity.createErrorDialog(new Error("Zone not found")).show();
    AlertDialog dialog = latestDialog();
    assertEquals("Zone not found", message(dialog));
    assertFalse(shadowOf(dialog).isCancelable());
  }

  @Test public void dialogsWithActionsReportTheirButtons() {
    final List<Integer> clicks = new ArrayList<>();
    // Only the positive button is pressed here, so this listener records exactly one call,
    // BUTTON_POSITIVE.
    activity.showDialogWithActions(R.string.title_error, R.string.message_generic_message,
        R.string.ok, R.string.later, (dialog, which) -> clicks.add(which), null);
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

    // The simple dialog's single button is the negative one: pressing BUTTON_NEGATIVE reaches its
    // listener, so clicks ends as positive then negative.
    activity.showSimpleDialog("Salam", "Selamat datang", "Tutup", (dialog, which) -> clicks.add(which));
    AlertDialog simple = latestDialog();
    assertEquals("Selamat datang", message(simple));
    click(simple, DialogInterface.BUTTON_NEGATIVE);
    assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);

    // The return value is ignored; the test expects this call to have shown a non-cancelable
    // dialog.
    activity.getAlertDialog(R.string.title_error, R.string.message_generic_message);
    assertFalse(shadowOf(latestDialog()).isCancelable());
    // The progress dialog is built indeterminate and is left for the caller to show.
    ProgressDialog progress = activity.createProgressDialog("Sila tunggu", "Memuat");
    assertTrue(progress.isIndeterminate());
    assertFalse(progress.isShowing());
  }

  @Test public void upClosesTheScreenAndTheKeyboardToggles() {
    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Robolectric's InputMethodManager shadow records the show and hide calls, so visibility can
    // be read back.
    activity.showSoftInputKeyboard();
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    activity.hideSoftInputKeyboard();
    assertFalse(shadowOf(keyboard).isSoftInputVisible());

    // The home (up) item is consumed, returning true, and finishes the activity.
    assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    assertTrue(activity.isFinishing());
  }

  @Test public void screenViewsAndEventsGoToTheApplicationsTracker() {
    BaseApplication application = (BaseApplication) activity.getApplication();
    // With no tracker set, tracking must not fail, and no tracker is created as a side effect.
    activity.trackScreenView("Home");
    assertNull(application.getDefaultTracker());

    // From here the tracker records hits in the order they were sent: index 0 is the screen view,
    // index 1 is the event.
    application.setDefaultTracker("UA-0000-1");
    activity.setTitle("Kiblat");
    activity.trackScreenView("Home");
    // The title set just before becomes the event's screenName, and the map entry becomes the
    // "cd1" field.
    activity.trackEvent("Compass", "Open", null, Collections.singletonMap("cd1", "Kuala Lumpur"));

    List<Map<String, String>> hits = application.getDefaultTracker().getSentHits();
    assertEquals("screenview", hits.get(0).get("hitType"));
    assertEquals("Home", hits.get(0).get("screenName"));
    Map<String, String> event = hits.get(1);
    // The test expects value 1 even though no value is given explicitly, and it expects no label
    // key at all.
    assertEquals("Compass/Open/1/Kiblat/Kuala Lumpur", event.get("category") + "/" + event.get("action")
        + "/" + event.get("value") + "/" + event.get("screenName") + "/" + event.get("cd1"));
    assertFalse(event.containsKey("label"));
  }

  @Test public void fragmentPlaceholderIsAddedOnceBeforeItsViewsAreAttached() {
    BaseFragment fragment = new BaseFragment();
    // The fragment is added by tag without a container, and commitNow attaches it to the activity
    // before the helpers are called.
    activity.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();
    FrameLayout list = new FrameLayout(activity);
    FrameLayout placeholder = new FrameLayout(activity);
    placeholder.setVisibility(View.GONE);

    // Two calls with an empty list still leave a single child in the placeholder, and the list is
    // hidden.
    fragment.shouldShowPlaceholder(list, placeholder, Collections.emptyList());
    fragment.shouldShowPlaceholder(list, placeholder, Collections.emptyList());
    assertEquals(1, placeholder.getChildCount());
    assertEquals(View.GONE, list.getVisibility());

    // A non-empty list shows the list, hides the placeholder and removes its child, so a later
    // empty list would add a fresh one.
    fragment.shouldShowPlaceholder(list, placeholder, Collections.singletonList("Malaysia"));
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(View.GONE, placeholder.getVisibility());
    assertEquals(0, placeholder.getChildCount());
  }

  @Test public void fragmentDialogsWork() {
    BaseFragment fragment = new BaseFragment();
    activity.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();

    // The fragment's dialogs behave like the activity's: an empty message falls back to the
    // generic one, and the never-ask-again dialog opens this app's settings.
    fragment.showErrorDialog(new Error(""));
    assertEquals(activity.getString(R.string.message_generic_message), message(latestDialog()));
    fragment.showDialogForNeverAskAgain(R.string.title_error, R.string.message_generic_message);
    assertOpensThisAppsSettings();
  }
}
