/*
 * Shows the list of tips and opens a photo gallery for a tapped tip. onViewCreated sets up a
 * vertical list whose adapter starts with the tips controller's current tips, and this fragment
 * acts as click listener, ad listener and controller listener. When the controller reports an
 * update, the adapter is refilled from it. A static locale field outlives instances, so a change
 * of the default locale since the previous view triggers a reload. A tap replaces the content area
 * with TipPhotosFragment on the back stack and pushes an analytics event.
 */
package com.melvonix.salam.ui.tip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.TipsController;
import com.melvonix.salam.model.Tip;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Locale;
import java.util.Map;

public class TipsFragment extends SLMBaseFragment implements TipsAdapter.TipClickListener, BaseAsyncController.OnUpdateListener {

    private RecyclerView mTipRV;
    private TipsAdapter mTipsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private TipsController mTipsController;

    public static String TAG = "TipsFragment";

    private static String EVENT_CATEGORY = "Tips";
    private static String EVENT_ACTION = "Asset Listing";

    /**
     * Static, so it is shared by all instances and kept across fragment recreation within the
     * process; each view creation compares against it and then updates it.
     */
    private static Locale mCurrentLocale = null;

    public TipsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tips, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the activity's toolbar logo and sets the title, so the hosting activity must
        // contain toolbar_logo and be an SLMBaseActivity for the cast below.
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().setTitle(R.string.activity_title_tip);

        ((SLMBaseActivity) getActivity()).setScreenName("Tips");

        mTipRV = (RecyclerView) view.findViewById(R.id.tips_rv);

        // Tells the list that its own size does not depend on the adapter's contents, so item
        // changes skip a full relayout.
        mTipRV.setHasFixedSize(true);
        mTipRV.setItemAnimator(new DefaultItemAnimator());

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mTipRV.setLayoutManager(mLayoutManager);

        mTipsController = TipsController.getInstance(getActivity());

        // Language has changed
        if (mCurrentLocale != null && mCurrentLocale != Locale.getDefault()) {
            mTipsController.loadTips();
        }
        mCurrentLocale = Locale.getDefault();

        // Registered on view creation and again in onResume, and removed in onPause.
        mTipsController.registerListener(this);

        // The adapter starts with whatever tips the controller holds now; later changes arrive
        // through onControllerUpdated.
        mTipsAdapter = new TipsAdapter(mTipsController.getTips(), this, this);
        mTipRV.setAdapter(mTipsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again here keeps updates flowing after onPause has unregistered this
        // fragment.
        mTipsController.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mTipsController.unregisterListener(this);
    }

    @Override
    public void onTipClick(Tip tip) {
        // replace plus addToBackStack lets Back return to the tip list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main_layout_content, TipPhotosFragment.newInstance(tip))
                .addToBackStack(TipPhotosFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();

        // Analytics
        dataLayerAnalytics(tip.getBackgroundImageUrl());
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // The controller passed in is not used; the adapter is always refilled from
        // mTipsController.
        mTipsAdapter.updateTips(mTipsController.getTips());
    }

    /**
     * Pushes a userAction event to the Tag Manager data layer, with the activity title as screen
     * name, the fixed category and action, and the given label, which callers pass as the tip's
     * background image URL.
     */
    private void dataLayerAnalytics(String label) {
        final DataLayer dataLayer = TagManager.getInstance(getActivity()).getDataLayer();

        Map<String, Object> analyticsMap = DataLayer.mapOf("screenName", getActivity().getTitle(),
                "eventCategory", EVENT_CATEGORY,
                "eventAction", EVENT_ACTION,
                "eventLabel", label);
        dataLayer.pushEvent("userAction", analyticsMap);
    }
}
