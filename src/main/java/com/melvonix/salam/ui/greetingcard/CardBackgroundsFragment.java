/*
 * Shows a three-column grid of card backgrounds from the shared GreetingCardsController and starts
 * a card project when one is chosen. A tap shows a progress dialog, loads the full image, and on
 * success creates a project from the background and bitmap, then opens GreetingCardEditActivity.
 * The grid is refreshed whenever the controller reports an update while the fragment is resumed.
 * mProgressDialog keeps the last dialog so onDestroy can close it.
 */
package com.melvonix.salam.ui.greetingcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.CardBackground;
import com.melvonix.salam.ui.ads.BaseAdvertisementAdapter;

public class CardBackgroundsFragment extends SLMBaseFragment implements BaseAsyncController.OnUpdateListener, CardBackgroundsAdapter.CardBackgroundViewHolder.OnSelectCardBackgroundListener {

    public static final String TAG = "CardBackgroundsFragment";

    private RecyclerView mBackgroundsRecyclerView;
    private CardBackgroundsAdapter mBackgroundsAdapter;
    /**
     * The most recent loading dialog, kept only so onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_greeting_cards, container, false);
        mBackgroundsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_greeting_cards_rv_backgrounds);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        // Reads mBackgroundsAdapter, which is assigned further down before the RecyclerView lays
        // out any row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = mBackgroundsAdapter.getItemViewType(position);
                switch(itemViewType) {
                    // Advertisement spans the full row
                    case BaseAdvertisementAdapter.VIEW_TYPE_ADVERTISEMENT: {
                        // Matches the span count of 3, so the advertisement fills a whole row.
                        return 3;
                    }
                    default: {
                        return 1;
                    }
                }
            }
        });
        mBackgroundsRecyclerView.setLayoutManager(layoutManager);
        // One unit is converted to pixels with scaledDensity, which includes the user's font
        // scale, e.g. a scaledDensity of 2 gives 2 px gaps.
        float spacingDP = 1;
        mBackgroundsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), (int) (spacingDP * getActivity().getResources().getDisplayMetrics().scaledDensity)));

        // Setup Adapter
        mBackgroundsAdapter = new CardBackgroundsAdapter(GreetingCardsController.getSharedController(getContext()).getCardBackgrounds(), this, this);
        // The fragment serves as both the selection listener and the advertisement listener.
        mBackgroundsRecyclerView.setAdapter(mBackgroundsAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_greeting_cards);
        ((SLMBaseActivity) getActivity()).setScreenName("Kard Ucapan");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushes a screen-open event and a user-action event each time the fragment starts.
        trackOpenScreen("Kad Ucapan");
        trackUserAction("Kad Ucapan", "Kad Ucapan", "Kad Ucapan");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are received only between onResume and onPause.
        GreetingCardsController.getSharedController(getContext()).registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener registered in onResume.
        GreetingCardsController.getSharedController(getContext()).unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A background still loading has no screen left to open from
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Replaces the whole item list with the controller's current backgrounds.
        mBackgroundsAdapter.setCardBackgrounds(GreetingCardsController.getSharedController(getContext()).getCardBackgrounds());
    }

    @Override
    public void onSelect(final CardBackground cardBackground) {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the image loads.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getContext().getResources().getString(R.string.menu_greeting_card),
                                                                  getContext().getResources().getString(R.string.greeting_card_loading_message), true, false);
        mProgressDialog = progressDialog;
        // Loads the full image, not the thumbnail shown in the grid.
        APTVolleyImageUtils.loadImage(getContext(), cardBackground.getBackgroundImageUrl(), new APTVolleyImageUtils.OnCompletionListener() {
            @Override
            public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception error) {
                // An image not yet cached is first answered with neither bitmap nor error; the
                // load ends with one of them, whatever becomes of the result.
                if (bitmap != null || error != null) {
                    // A callback with neither bitmap nor error leaves the dialog open.
                    progressDialog.dismiss();
                }
                // Nothing happens if the fragment is detached or a project is already open, so a
                // second callback cannot start another project.
                if(getActivity() != null && GreetingCardsController.getSharedController(getContext()).getCurrentProject() == null) {
                    if(error != null) {
                        // A failed load shows an error popup instead of opening the editor.
                        popUpDialogMessage(R.string.error_title, R.string.greeting_card_loading_error_message);
                    } else if (bitmap != null) {
                        // The project is created before the activity starts, so the editor finds
                        // it as the current project.
                        GreetingCardsController.getSharedController(getContext()).newProjectWithCardBackground(cardBackground, bitmap);
                        Intent greetingCardEditActivityIntent = new Intent(getContext(), GreetingCardEditActivity.class);
                        startActivity(greetingCardEditActivityIntent);
                    }
                }
            }
        });
    }
}
