/*
 * Hosts the zone search screen. It sets up a toolbar with an Up button, records the screen for
 * tracking, and places a ZoneSearchFragment in its content container; that fragment picks a zone
 * and returns it to the caller under EXTRA_ZONE.
 */
package com.melvonix.salam.ui.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;

public class ZoneSearchActivity extends SLMBaseActivity {

    /**
     * Key under which ZoneSearchFragment puts the chosen Zone in the result Intent.
     */
    public static final String EXTRA_ZONE = "zone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone_search);

        // Enable the action bar and show the back button
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_activity_zone_search);

        setScreenName("Carian Zon Solat");

        showZoneSearchFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();

        trackOpenScreen("Carian Zon Solat");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult ends the screen with RESULT_CANCELED, so no zone
                // reaches the caller.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showZoneSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_zone_search_layout_content, new ZoneSearchFragment(), ZoneSearchFragment.TAG)
                .commit();
    }
}
