/*
 * Holds one process-wide list of background images, fetched through the REST API when the single
 * instance is first made, and hands out a random one on request. The list starts empty and is
 * replaced whole on each successful load, after which listeners registered through the base class
 * are told, so screens can ask again once data has arrived.
 */
package com.melvonix.salam.controller;

import android.content.Context;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.Background;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the home screen's background photos, downloaded once.
 */
public class BackgroundController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<Background> {

    private static BackgroundController sharedInstance;
    private final List<Background> mBackgrounds = new ArrayList<>();
    private final Random mRandom = new Random();

    /**
     * Not synchronized; the first caller's context is the one that starts the load.
     */
    public static BackgroundController getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new BackgroundController(context);
        }

        return sharedInstance;
    }

    private BackgroundController(Context context) {
        SalamRestAPI.getInstance(context).getModel(Background.class, true, this);
    }

    /**
     * @return One of the backgrounds at random, or null until they have loaded.
     */
    public Background getRandomBackground() {
        return mBackgrounds.isEmpty() ? null : mBackgrounds.get(mRandom.nextInt(mBackgrounds.size()));
    }

    @Override
    public void onSuccess(List<Background> items) {
        // Clearing first means a repeated success replaces the list rather than appending to it.
        mBackgrounds.clear();
        mBackgrounds.addAll(items);
        notifyListeners();
    }

    /**
     * A failed load leaves the list as it was, so getRandomBackground keeps returning null if
     * nothing ever loaded.
     */
    @Override
    public void onError(APTJsonVolleyError error) {
    }
}
