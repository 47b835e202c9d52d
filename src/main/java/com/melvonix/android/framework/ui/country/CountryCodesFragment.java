/*
 * Builds a country picker: a RecyclerView fed by CountryCodesAdapter with the full list from
 * CountryUtils, plus an options-menu SearchView that swaps the adapter's contents whenever the
 * query changes or is submitted. After each swap the filtered result goes to shouldShowPlaceholder
 * along with the list and placeholder views. A tapped row reaches onCountryClick, which ends the
 * hosting Activity with the chosen country as its result. The search listeners use
 * mCountryCodesAdapter and mViewBinding, which are set during view creation.
 */
package com.melvonix.android.framework.ui.country;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.android.framework.BaseFragment;
import com.melvonix.android.framework.R;
import com.melvonix.android.framework.databinding.AafFragmentCountryCodesBinding;
import com.melvonix.android.framework.model.Country;
import com.melvonix.android.framework.util.CountryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a searchable list of countries with their calling codes. The picked {@link Country} is
 * passed back to the Activity's caller under
 * {@link CountryCodesActivity#SELECTED_COUNTRY_CODE} with a result code of
 * {@link Activity#RESULT_OK}.
 *
 * @see CountryCodesAdapter
 */
public class CountryCodesFragment extends BaseFragment implements CountryCodesAdapter.CountryViewHolder.OnCountryListener {

    private AafFragmentCountryCodesBinding mViewBinding;

    private CountryCodesAdapter mCountryCodesAdapter;

    private SearchView mSearchView;

    /**
     * Instantiates a new Country codes fragment.
     *
     * @return the country codes fragment
     */
    public static CountryCodesFragment newInstance() {
        return new CountryCodesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment, so no search
        // field would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewBinding = DataBindingUtil.bind(inflater.inflate(R.layout.aaf__fragment_country_codes,
                container, false));
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCountryCodesAdapter = new CountryCodesAdapter(CountryUtils.getCountries(getContext()));
        // The listener is set before setAdapter so each view holder the RecyclerView creates
        // carries this fragment as its click listener.
        mCountryCodesAdapter.setOnCountryListener(this);
        mViewBinding.recyclerView.setAdapter(mCountryCodesAdapter);

        // This vertical, non-reversed manager replaces the one set at the start of this method and
        // is the one the list ends up using.
        mViewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.aaf__country_code_search_menu, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // Expanding the action view opens the search field as soon as the menu shows, rather than
        // only the search icon.
        searchViewItem.expandActionView();

        mSearchView = (SearchView) searchViewItem.getActionView();

        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for the hosting Activity's component;
        // getSearchableInfo returns null if that Activity declares none.
        mSearchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                List<Country> filteredCountries = CountryUtils.getCountriesByName(getContext(),
                        query);
                mCountryCodesAdapter.updateDataSet(filteredCountries);
                shouldShowPlaceholder(mViewBinding.recyclerView,
                        mViewBinding.placeholderContainer, filteredCountries);
                // Focus is taken off the search field after a submit; returning false lets
                // SearchView also run its default submit action.
                mSearchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                List<Country> filteredCountries = new ArrayList<>();
                // An empty query, such as after the field is cleared, restores the full country
                // list instead of filtering by an empty name.
                if (TextUtils.isEmpty(newText)) {
                    filteredCountries.addAll(CountryUtils.getCountries(getContext()));
                    mCountryCodesAdapter.updateDataSet(filteredCountries);
                } else {
                    filteredCountries.addAll(CountryUtils.getCountriesByName(getContext(),
                            newText));
                    mCountryCodesAdapter.updateDataSet(filteredCountries);
                }
                shouldShowPlaceholder(mViewBinding.recyclerView,
                        mViewBinding.placeholderContainer, filteredCountries);
                return false;
            }
        });
    }

    @Override
    public void onCountryClick(Country country) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(CountryCodesActivity.SELECTED_COUNTRY_CODE, country);
        // The result is set before finish so it is delivered to the Activity's caller.
        getActivity().setResult(Activity.RESULT_OK, dataIntent);
        getActivity().finish();
    }
}
