/*
 * Hosts the sticker list for the greeting card being edited. It fills a vertical RecyclerView from
 * the shared greeting-card controller's stickers and stores a tapped sticker on the controller's
 * current project. The adapter is built in onCreateView and attached in onViewCreated, which runs
 * after it. While the fragment is resumed it stays registered with the controller, and each update
 * replaces the adapter's list.
 */
package com.melvonix.salam.ui.greetingcard.toolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.BaseAsyncController;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.Sticker;

/**
 * The {@link StickersFragment} displays the list of stickers for a greeting card.
 */
public class StickersFragment extends SLMBaseFragment implements BaseAsyncController.OnUpdateListener, StickersAdapter.StickerDetailViewHolder.OnSelectStickerListener {

    public static final String TAG = StickersFragment.class.getSimpleName();
    private RecyclerView mStickersRecyclerView;
    private StickersAdapter mStickersAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_stickers, container, false);
        mStickersRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_stickers_rv_stickers);
        // The adapter starts with whatever stickers the controller holds now; nothing is
        // highlighted until the user taps a sticker.
        mStickersAdapter = new StickersAdapter(inflater, GreetingCardsController.getSharedController(getContext()).getStickers(), this);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStickersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mStickersRecyclerView.setAdapter(mStickersAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        GreetingCardsController.getSharedController(getContext()).registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the fragment is paused, controller updates do not refresh the list; onResume
        // registers again.
        GreetingCardsController.getSharedController(getContext()).unregisterListener(this);
    }

    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        mStickersAdapter.setStickers(GreetingCardsController.getSharedController(getContext()).getStickers());
    }

    @Override
    public void onSelect(@NonNull Sticker sticker) {
        // The project is updated first, then the adapter redraws the previously and newly selected
        // rows.
        GreetingCardsController.getSharedController(getContext()).getCurrentProject().setSticker(sticker);
        mStickersAdapter.setSelectedSticker(sticker);
    }
}
