package com.melvonix.salam.controller;

import android.content.Context;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * A TipsController that manages the list of tips that the app can show.
 */
public class TipsController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<Tip> {
    private final Context mContext;
    private static TipsController sharedInstance;
    private List<Tip> mTips = new ArrayList<Tip>();


    /**
     * Gets the shared instance of the TipsController.
     *
     * @param context The context to be used if the TipController have to be created.
     * @return The shared instance of TipController.
     */
    public static TipsController getInstance(Context context) {
        // Only the first caller's context is kept, and the tips download starts once, on creation.
        if (sharedInstance == null) {
            sharedInstance = new TipsController(context);
        }

        return sharedInstance;
    }


    /**
     * Constructor
     *
     * @param context that can be used by TipsController.
     */
    private TipsController(Context context) {
        mContext = context;
        loadTips();
    }


    /**
     * Loads the tips.
     */
    public void loadTips() {
        SalamRestAPI restAPI = SalamRestAPI.getInstance(mContext);
        // Unlike the other controllers, this call passes no endpoint or flag argument.
        restAPI.getModel(Tip.class, this);
    }


    /**
     * Gets the list of tips that this controller knows about.
     * @return The list of tips that this controller knows about.
     */
    public List<Tip> getTips() {
        // Returns the live list, not a copy. onSuccess clears and refills this same list, so
        // holders see the new tips after a download.
        return mTips;
    }


    /**
     * Callback from SalamRestAPI to inform us that the list of Tip was downloaded successfully.
     *
     * @param items A list of Tip ready for processing.
     */
    @Override
    public void onSuccess(List<Tip> items) {
        // The list is replaced in place rather than appended to, so a reload does not duplicate
        // tips.
        mTips.clear();
        mTips.addAll(items);

        notifyListeners();
    }


    /**
     * Callback from SalamRestAPI to inform us that an error has occurred.
     *
     * @param aptJsonVolleyError The error that occurred.
     */
    @Override
    public void onError(APTJsonVolleyError aptJsonVolleyError) {
    }
}
