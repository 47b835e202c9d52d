/*
 * Lists every zone held by the shared ZoneController and narrows the list as the user types in the
 * action-bar SearchView. It returns the tapped zone to the hosting activity as its result. The
 * controller is the only source of rows: typing asks it for matches, and its update callback
 * reloads the full list through the same adapter.
 */
package com.melvonix.salam.ui.settings;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.ZoneController;
import com.melvonix.salam.model.Zone;

public class ZoneSearchFragment extends SLMBaseFragment implements ZoneListAdapter.ZoneListClickListener,
        BaseAsyncController.OnUpdateListener {

    public static String TAG = "ZoneSearchFragment";

    private TextView mZoneTitle;

    private ZoneController mZoneController;

    private RecyclerView mZoneListRV;
    private RecyclerView.LayoutManager mZoneListLayoutManager;
    private ZoneListAdapter mZoneListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search field never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zone_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mZoneListRV = (RecyclerView) view.findViewById(R.id.zone_search_rv);
        // Tells the RecyclerView that changes to its content do not change its own size, so it can
        // skip relaying itself out.
        mZoneListRV.setHasFixedSize(true);

        mZoneListRV.setItemAnimator(new DefaultItemAnimator());
        mZoneListLayoutManager = new LinearLayoutManager(getActivity());
        mZoneListRV.setLayoutManager(mZoneListLayoutManager);

        // Data manager keep list of zones
        mZoneController = ZoneController.getInstance(getActivity());
        // While registered, controller updates redraw the list; the listener is removed in
        // onPause and added again in onResume.
        mZoneController.registerListener(this);

        // The adapter copies the controller's list as it is at this moment; after that, rows
        // change only through updateZones.
        mZoneListAdapter = new ZoneListAdapter(mZoneController.getZoneList(), this);
        mZoneListRV.setAdapter(mZoneListAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_activity_zone_zearch, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Ties the SearchView to the searchable configuration of the hosting activity, so a
        // submitted query is handled the standard way for that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                trackUserAction("Carian Zon Solat", "Search", query);
                // Returning false lets the SearchView carry on with its default submit action; the
                // filtering already happened in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, so the list follows the current text. Clearing the text
                // passes an empty string to the controller.
                mZoneListAdapter.updateZones(mZoneController.getZonesMatchingString(newText));
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        mZoneController.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mZoneController.unregisterListener(this);
    }

    @Override
    public void onClickZone(Zone zone) {
        trackUserAction("Carian Zon Solat", "Location Selected", String.format("%s | %s", zone.getRegion(), zone.getState()));

        Intent intent = new Intent();
        // The activity that started the search reads the chosen zone from the result under
        // EXTRA_ZONE; finishing right away returns RESULT_OK with it.
        intent.putExtra(ZoneSearchActivity.EXTRA_ZONE, zone);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Reloads the full zone list, replacing any filtered rows whatever text is in the search
        // field.
        mZoneListAdapter.updateZones(mZoneController.getZoneList());
    }

}
