/*
 * Hosts the app's screens in one container under a toolbar and a full-screen background image,
 * with a side drawer to switch between them. onCreate builds the drawer items from the Screen
 * enum, using each ordinal as item id and position, and a tap maps the id back to its constant and
 * swaps that fragment in. Fragments restyle the shared toolbar and background through the public
 * setters.
 */
package com.melvonix.salam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melvonix.salam.ui.SolatFragment;

/**
 * The app's one screen host: a toolbar over a full-screen background, the screens' container, and
 * the drawer that switches between the screens. It opens on the home screen.
 */
public class MainActivity extends SLMBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The drawer's items, in order: each screen's title and fragment, one line each.
     */
    private enum Screen {
        /**
         * Declaration order is drawer order, and the ordinal is the item id that
         * onNavigationItemSelected indexes values() with, so reordering these lines moves both
         * together.
         */
        SOLAT(R.string.activity_title_solat, SolatFragment.class),
        CALENDAR(R.string.activity_title_calendar, com.melvonix.salam.ui.calendar.CalendarFragment.class),
        CHECKLIST(R.string.title_activity_checklist, com.melvonix.salam.ui.checklist.ChecklistFragment.class),
        MOSQUE_FINDER(R.string.title_activity_mosque_finder, com.melvonix.salam.ui.mosquefinder.MosqueFinderFragment.class),
        QURAN(R.string.title_activity_quran, com.melvonix.salam.ui.quran.QuranFragment.class),
        TASBIH(R.string.menu_tasbih, com.melvonix.salam.ui.tasbih.TasbihFragment.class),
        TIP(R.string.activity_title_tip, com.melvonix.salam.ui.tip.TipsFragment.class),
        GREETING_CARDS(R.string.title_greeting_cards, com.melvonix.salam.ui.greetingcard.CardBackgroundsFragment.class),
        ABOUT(R.string.menu_about, com.melvonix.salam.ui.about.AboutFragment.class),
        ;

        private final int mTitle;
        private final Class<? extends Fragment> mFragmentClass;

        Screen(@StringRes int title, Class<? extends Fragment> fragmentClass) {
            mTitle = title;
            mFragmentClass = fragmentClass;
        }
    }

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ImageView mBackgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        mBackgroundImageView = (ImageView) findViewById(R.id.main_iv_background);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState draws the toggle's icon for the drawer's current state; as a drawer listener
        // the toggle then follows each opening and closing.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.main_navigation_view);
        Menu menu = navigationView.getMenu();
        for (Screen screen : Screen.values()) {
            // Item id and order are both the ordinal, so CALENDAR gets id 1 at position 1;
            // setCheckable lets the drawer mark the current screen.
            menu.add(Menu.NONE, screen.ordinal(), screen.ordinal(), screen.mTitle).setCheckable(true);
        }
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start: after recreation the fragment manager restores the shown screen
        // itself, and replacing it here would throw that screen away.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(Screen.SOLAT.ordinal());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main_layout_content, SolatFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The id is an ordinal from onCreate, so 2 gives CHECKLIST; an id outside 0 to 8 would
        // throw.
        Screen screen = Screen.values()[item.getItemId()];
        // Screens that want the home screen's transparent bar and logo set them again themselves.
        setTransparentAppBar(false, false);
        // Empties the back stack, so Back from the new screen doesn't return to fragments the old
        // one pushed.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Fragment.instantiate needs a public no-argument constructor in each Screen's class;
        // choosing SOLAT here makes a new instance without going through newInstance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main_layout_content, Fragment.instantiate(this, screen.mFragmentClass.getName()))
                .commit();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it reach the default
        // handling.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void setTransparentAppBar(boolean transparent, boolean showLogo) {
        mToolbar.setBackgroundColor(transparent ? Color.TRANSPARENT : ContextCompat.getColor(this, R.color.colorPrimary));
        findViewById(R.id.toolbar_logo).setVisibility(showLogo ? View.VISIBLE : View.GONE);
        // With the logo shown the title is cleared, so only the logo appears; hiding the logo does
        // not bring a title back.
        if (showLogo) {
            setTitle(null);
        }
    }

    public void setBackgroundResource(@DrawableRes int backgroundResource) {
        mBackgroundImageView.setImageResource(backgroundResource);
    }

    public void setBackgroundBitmap(@Nullable Bitmap background) {
        mBackgroundImageView.setImageBitmap(background);
    }
}
