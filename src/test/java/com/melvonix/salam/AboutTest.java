/*
 * Drives the About screen of MainActivity under Robolectric: each test clears the app's
 * singletons, marks the tutorial as seen, opens About from the navigation drawer, then clicks a
 * row found by its AboutInfo ordinal. It then checks what the click led to: the fragment in the
 * content container, the URL the WebView loaded, the intent that was started, or the locale the
 * activity restarted into. The default Locale is captured per test instance and restored
 * afterwards, because the language switch changes it for the whole JVM.
 */
package com.melvonix.salam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvonix.salam.controller.AboutController.AboutInfo;
import com.melvonix.salam.ui.about.AboutFragment;
import com.melvonix.salam.ui.tutorial.TutorialActivity;
import com.melvonix.ui.web.APTWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The About screen: its entries, the two pages, the feedback mail, the walkthrough and the
 * language switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default as it stood before that
     * test, which tearDown puts back.
     */
    private final Locale mLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so no controller from an earlier test answers this
        // one; marking the tutorial seen keeps the app out of its first-launch state.
        AppTestSupport.reset();
        AppTestSupport.tutorialSeen();
    }

    @After
    public void tearDown() {
        // Locale.setDefault is process-wide, so without this a Malay default left by the language
        // test would change every later test's texts.
        Locale.setDefault(mLocale);
    }

    /**
     * Each getNextStartedActivity call removes one queued intent, so draining after opening the
     * screen leaves the queue empty and later reads return only intents that About rows started.
     */
    private static MainActivity openAbout(MainActivity activity) {
        AppTestSupport.openFromDrawer(activity, R.string.menu_about);
        // What the home screen started (the permission request) is left behind.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private static MainActivity openAbout() {
        // setup() takes the activity through create, start and resume, so the drawer and content
        // views exist before openAbout uses them.
        return openAbout(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Relies on adapter positions matching AboutInfo ordinals and on every row being laid out,
     * since findViewHolderForAdapterPosition returns null for a position without a bound holder.
     */
    private static View row(MainActivity activity, AboutInfo info) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_about_rv_info);
        return list.findViewHolderForAdapterPosition(info.ordinal()).itemView;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main_layout_content);
    }

    @Test
    public void listsTheSixEntriesInOrderWithTheBodyOnAboutOnly() {
        MainActivity activity = openAbout();
        assertEquals(activity.getString(R.string.menu_about), activity.getTitle().toString());
        // Six matches the number of AboutInfo constants, so the loop below checks every row of the
        // adapter.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.fragment_about_rv_info)).getAdapter().getItemCount());
        for (AboutInfo info : AboutInfo.values()) {
            View row = row(activity, info);
            assertEquals(activity.getString(info.getTitleResource()),
                    ((TextView) row.findViewById(R.id.cell_about_tv_title)).getText().toString());
            // Only the ABOUT row shows its body text; every other row hides it with GONE rather
            // than INVISIBLE.
            assertEquals(info == AboutInfo.ABOUT ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.cell_about_tv_body).getVisibility());
        }
    }

    @Test
    public void privacyAndTermsOpenTheirPagesAndBackReturnsToTheList() {
        MainActivity activity = openAbout();
        // Each pair holds an enum name and the URL its page must load; valueOf turns the name back
        // into the constant.
        String[][] pages = {{AboutInfo.PRIVACY.name(), "https://about.example/notis-privasi"},
                {AboutInfo.TERMS.name(), "https://about.example/terma-penggunaan"}};
        for (String[] page : pages) {
            row(activity, AboutInfo.valueOf(page[0])).performClick();
            // Lets the fragment transaction started by the click commit before the shown fragment
            // is checked.
            shadowOf(getMainLooper()).idle();
            assertTrue(shown(activity) instanceof APTWebViewFragment);
            WebView webView = (WebView) activity.findViewById(R.id.apt__webview);
            assertEquals(page[1], shadowOf(webView).getLastLoadedUrl());

            // Back pops the web page, and the idle below lets the pop finish before the list
            // fragment is expected again.
            activity.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertTrue(shown(activity) instanceof AboutFragment);
        }
    }

    @Test
    public void emailStartsAChooserAroundAMailToTheAddressWithTheDeviceInTheSubject() {
        MainActivity activity = openAbout();
        row(activity, AboutInfo.EMAIL).performClick();

        // The first intent queued since openAbout drained the queue, so it is the one the EMAIL
        // row started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@about.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins Build.BRAND and Build.VERSION.RELEASE as Robolectric reports them with
        // the app's version name and code, here 1.0 and 1.
        assertEquals("Salam feedback (" + Build.BRAND + ", Android " + Build.VERSION.RELEASE + ", version 1.0, build 1)",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void tutorialStartsTheWalkthrough() {
        MainActivity activity = openAbout();
        row(activity, AboutInfo.TUTORIAL).performClick();

        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchLanguageRestartsInMalayAndSwitchingAgainReturnsToEnglish() {
        // Starting from English fixes the order of the table below: the first click goes to Malay
        // and the second comes back to English.
        Locale.setDefault(Locale.ENGLISH);
        MainActivity activity = openAbout();
        // Each row holds the language expected after a click, then the About title and the first
        // drawer item's title as shown in that language.
        String[][] switches = {{"ms", "Tentang", "Waktu Solat"}, {"en", "About", "Prayer Times"}};
        for (String[] languageAndTexts : switches) {
            row(activity, AboutInfo.SWITCH_LANGUAGE).performClick();
            assertEquals(languageAndTexts[0], Locale.getDefault().getLanguage());
            assertTrue(activity.isFinishing());
            // The relaunch intent is kept so the next activity is built from it, as the system
            // would do when the finishing activity restarts.
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

            // Opening About in the new activity is needed so the next pass has a language row to
            // click.
            activity = openAbout(Robolectric.buildActivity(MainActivity.class, restart).setup().get());
            assertEquals(languageAndTexts[1], activity.getTitle().toString());
            assertEquals(languageAndTexts[2], ((NavigationView) activity.findViewById(R.id.main_navigation_view))
                    .getMenu().getItem(0).getTitle().toString());
        }
    }
}
