/*
 * Hosts a greeting card editor that puts a canvas child fragment in one container and a tabbed
 * toolbox in another. Each tab is tagged with a Toolbox value, and selecting a tab swaps the
 * matching tool fragment into the toolbox content area and pushes that change onto the child back
 * stack. While resumed, the fragment observes the controller's current project. On the first
 * sticker change it rebuilds the tabs, so that the font and colour tools appear once a sticker
 * exists.
 */
package com.melvonix.salam.ui.greetingcard;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.ui.greetingcard.toolbox.CardSettingsFragment;
import com.melvonix.salam.ui.greetingcard.toolbox.ColorsFragment;
import com.melvonix.salam.ui.greetingcard.toolbox.FontsFragment;
import com.melvonix.salam.ui.greetingcard.toolbox.StickersFragment;

/**
 * Used for user to create greeting card with the resources provided.
 */
public class GreetingCardEditFragment extends SLMBaseFragment
        implements TabLayout.OnTabSelectedListener, GreetingCardsController.Project.ProjectObserver {

    public static final String TAG = "GreetingCardEditFragment";

    private ViewGroup mToolboxContentView;
    private TabLayout mToolboxTabLayout;

    /**
     * Set after the first sticker change has rebuilt the tabs, so that later sticker changes leave
     * the tabs and the current selection untouched.
     */
    private boolean isStickerSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The view is not attached here, because the framework attaches the view returned by
        // onCreateView.
        View rootView = inflater.inflate(R.layout.fragment_greeting_card_edit, container, false);
        mToolboxContentView =
                (ViewGroup) rootView.findViewById(R.id.fragment_greeting_card_edit_vg_toolbox_content);
        mToolboxTabLayout = (TabLayout) rootView.findViewById(R.id.fragment_greeting_card_edit_tabs_toolbox);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolboxTabs();
        setupCanvas();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the removal in onPause, so the project notifies this
        // fragment only while it is resumed and drops its reference when the fragment is paused.
        GreetingCardsController.getSharedController(getActivity()).getCurrentProject().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GreetingCardsController.getSharedController(getActivity()).getCurrentProject().removeObserver(this);
    }

    /**
     * Shows the canvas.
     */
    private void setupCanvas() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_greeting_card_edit_vg_card_canvas, new GreetingCardCanvasFragment())
                .commit();
    }

    /**
     * Initiates the toolboxTabs depending on which are currently in use.
     */
    private void setupToolboxTabs() {
        // Needed because onProjectChange calls this method again; without it, a rebuild would
        // append a second set of tabs.
        mToolboxTabLayout.removeAllTabs();

        // show all the tabs if a sticker exists in this project
        TabLayout.Tab stickerTab = mToolboxTabLayout.newTab();
        stickerTab.setTag(Toolbox.STICKERS);
        // The sticker tab gets its filled icon up front, because in the branch below it may be
        // selected without onTabSelected running.
        stickerTab.setIcon(Toolbox.STICKERS.getSelectedIconResource());
        // With a sticker the tabs are stickers, fonts, colours and settings; without one they are
        // only stickers and settings.
        if (GreetingCardsController.getSharedController(getActivity()).getCurrentProject().getSticker() != null) {
            // Added unselected. The later tabs use addTab(tab), which selects a tab only when the
            // layout is empty, so no tab is selected in this branch.
            mToolboxTabLayout.addTab(stickerTab, false);

            TabLayout.Tab textTab = mToolboxTabLayout.newTab();
            textTab.setTag(Toolbox.FONTS);
            textTab.setIcon(Toolbox.FONTS.getIconResource());
            mToolboxTabLayout.addTab(textTab);

            TabLayout.Tab colorTab = mToolboxTabLayout.newTab();
            colorTab.setTag(Toolbox.COLORS);
            colorTab.setIcon(Toolbox.COLORS.getIconResource());
            mToolboxTabLayout.addTab(colorTab);
        } else {
            // On the first call the listener is not registered yet, so selecting this tab does not
            // reach onTabSelected. The sticker tool is therefore placed directly, without a back
            // stack entry.
            mToolboxTabLayout.addTab(stickerTab, true);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_greeting_card_edit_vg_toolbox_content, new StickersFragment())
                    .commit();
        }

        // Settings is always the last tab, whichever branch ran.
        TabLayout.Tab cardSettingsTab = mToolboxTabLayout.newTab();
        cardSettingsTab.setTag(Toolbox.SETTINGS);
        cardSettingsTab.setIcon(Toolbox.SETTINGS.getIconResource());
        mToolboxTabLayout.addTab(cardSettingsTab);

        // Registered only after the tabs exist, so building them does not trigger tool fragment
        // transactions.
        mToolboxTabLayout.addOnTabSelectedListener(this);
    }

    // region TabLayout.OnTabSelectedListener implementation
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The cast relies on every tab having been tagged with a Toolbox in setupToolboxTabs.
        Toolbox toolbox = (Toolbox) tab.getTag();
        tab.setIcon(toolbox.getSelectedIconResource());
        // Resets every other tab to its outline icon, so only the selected tab shows the filled
        // variant.
        for (int i = 0; i < mToolboxTabLayout.getTabCount(); i++) {
            TabLayout.Tab otherTab = mToolboxTabLayout.getTabAt(i);
            if (otherTab != tab) {
                otherTab.setIcon(((Toolbox) otherTab.getTag()).getIconResource());
            }
        }
        // Each case replaces the toolbox content and adds the change to the child back stack under
        // the tool's fragment name. Popping that stack restores the previously shown tool.
        switch (toolbox) {
            case STICKERS:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_greeting_card_edit_vg_toolbox_content, new StickersFragment())
                        .addToBackStack("StickersFragment")
                        .commit();
                break;
            case FONTS:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_greeting_card_edit_vg_toolbox_content, new FontsFragment())
                        .addToBackStack("FontsFragment")
                        .commit();
                break;
            case COLORS:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_greeting_card_edit_vg_toolbox_content, new ColorsFragment())
                        .addToBackStack("ColorsFragment")
                        .commit();
                break;
            case SETTINGS:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_greeting_card_edit_vg_toolbox_content, new CardSettingsFragment())
                        .addToBackStack("CardSettingsFragment")
                        .commit();
                break;
        }

    }

    /**
     * Nothing is done here, because onTabSelected already resets the icons of unselected tabs.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting a tab keeps the tool fragment that is already shown.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    // endregion

    // region ProjectObserver implementation
    @Override
    public void onProjectChange(GreetingCardsController.Project project, GreetingCardsController.Project.ChangeType changeType) {
        // Only sticker changes are handled. A first sticker turns the two-tab layout into the
        // four-tab one.
        switch (changeType) {
            case STICKER:
                if (!isStickerSelected) {
                    setupToolboxTabs();
                    isStickerSelected = true;
                }
                break;
        }
    }

    // endregion

    /**
     * Toolbox
     * ---
     * Types of toolbox
     */
    public enum Toolbox {
        STICKERS,
        FONTS,
        COLORS,
        SETTINGS;

        /**
         * Returns the outline drawable for a tool. The initial -1 is never returned, because each
         * constant has a case.
         */
        @DrawableRes
        public int getIconResource() {
            int resource = -1;
            switch (this) {
                case STICKERS:
                    resource = R.drawable.ic_layers;
                    break;
                case FONTS:
                    resource = R.drawable.ic_text;
                    break;
                case COLORS:
                    resource = R.drawable.ic_color;
                    break;
                case SETTINGS:
                    resource = R.drawable.ic_settings;
                    break;
            }
            return resource;
        }

        /**
         * Returns the filled drawable that marks the selected tab, using the same case mapping as
         * getIconResource.
         */
        @DrawableRes
        public int getSelectedIconResource() {
            int resource = -1;
            switch (this) {
                case STICKERS:
                    resource = R.drawable.ic_layers_filled;
                    break;
                case FONTS:
                    resource = R.drawable.ic_text_filled;
                    break;
                case COLORS:
                    resource = R.drawable.ic_color_filled;
                    break;
                case SETTINGS:
                    resource = R.drawable.ic_settings_filled;
                    break;
            }
            return resource;
        }
    }

}
