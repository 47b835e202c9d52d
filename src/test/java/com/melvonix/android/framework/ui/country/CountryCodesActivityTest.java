/*
 * Robolectric tests check the country code picker on an activity that has gone through full setup.
 * The list helper idles the main looper before finding the RecyclerView, so filtering and layout
 * have run. The searchView helper takes the search action view from the toolbar menu, and setting
 * its query drives the filtering. Results are read from the activity's shadow: the result code,
 * the result intent and whether the activity is finishing.
 */
package com.melvonix.android.framework.ui.country;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.android.framework.R;
import com.melvonix.android.framework.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CountryCodesActivityTest {

  private final CountryCodesActivity activity =
      Robolectric.buildActivity(CountryCodesActivity.class).setup().get();

  private RecyclerView list() {
    shadowOf(Looper.getMainLooper()).idle();
    return (RecyclerView) activity.findViewById(R.id.recyclerView);
  }

  private SearchView searchView() {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
  }

  /**
   * Position indexes the laid-out child views, not adapter positions. Name and code are joined
   * with a space, for example "Brunei +673".
   */
  private static String row(RecyclerView list, int position) {
    View row = list.getChildAt(position);
    return ((TextView) row.findViewById(R.id.nameTextView)).getText() + " "
        + ((TextView) row.findViewById(R.id.codeTextView)).getText();
  }

  @Test public void recreationKeepsOneList() {
    // Recreating after setup restores the activity from saved state; a single fragment means no
    // second copy is added over the restored one.
    CountryCodesActivity recreated = Robolectric.buildActivity(CountryCodesActivity.class).setup().recreate().get();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
  }

  @Test public void listsTheCountriesByNameWithTheirCodes() {
    RecyclerView list = list();
    assertEquals(activity.getString(R.string.apt__select_country_code), activity.getTitle().toString());
    // The unfiltered data holds nine countries, with Brunei in the first row.
    assertEquals(9, list.getAdapter().getItemCount());
    assertEquals("Brunei +673", row(list, 0));
  }

  @Test public void typingFiltersAndAnEmptyMatchShowsThePlaceholder() {
    list();
    // The lowercase query "united" still matches "United Kingdom", so matching ignores case; two
    // rows remain.
    searchView().setQuery("united", false);
    RecyclerView list = list();
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("United Kingdom +44", row(list, 0));

    // With no match, the list is set to GONE and the placeholder is shown; the placeholder's first
    // child carries the no-results string.
    searchView().setQuery("Atlantis", false);
    ViewGroup placeholder = (ViewGroup) activity.findViewById(R.id.placeholderContainer);
    assertEquals(View.GONE, list().getVisibility());
    assertEquals(View.VISIBLE, placeholder.getVisibility());
    assertEquals(activity.getString(R.string.aaf__no_results),
        ((TextView) placeholder.getChildAt(0)).getText().toString());

    // An empty query brings back the list and all nine rows.
    searchView().setQuery("", false);
    assertEquals(View.VISIBLE, list().getVisibility());
    assertEquals(9, list().getAdapter().getItemCount());
  }

  @Test public void tappingACountryReturnsIt() {
    // Child 3 is Malaysia. Its calling code comes back as "60" without the plus sign the row
    // displays.
    list().getChildAt(3).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Country country = (Country) shadowOf(activity).getResultIntent()
        .getSerializableExtra(CountryCodesActivity.SELECTED_COUNTRY_CODE);
    assertEquals("Malaysia", country.getName());
    assertEquals("60", country.getCallingCode());
    assertTrue(activity.isFinishing());
  }

  @Test public void upReturnsWithoutACountry() {
    // Up finishes with RESULT_OK but no result intent, so callers must expect null data.
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertNull(shadowOf(activity).getResultIntent());
    assertTrue(activity.isFinishing());
  }
}
