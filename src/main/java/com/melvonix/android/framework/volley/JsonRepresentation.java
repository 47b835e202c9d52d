package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * An object that can be filled from JSON and written back to JSON.
 */
public interface JsonRepresentation {

    void updateWithJson(@NonNull JSONObject jsonObject);

    JSONObject toJson();
}
