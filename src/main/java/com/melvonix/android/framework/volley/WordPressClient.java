/*
 * Adds WordPress-style paging on top of the JSON client's getList and getItem. List calls put the
 * page number and page size into the URL parameters and then forward; item calls forward
 * unchanged.
 */
package com.melvonix.android.framework.volley;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class WordPressClient extends JsonRestClient {

    protected WordPressClient(@NonNull Context context) {
        super(context);
    }

    public <T extends JsonRepresentation> void getListFromWordPress(
            @NonNull Class elementClass,
            @NonNull String path,
            @NonNull int pageNumber,
            @NonNull int postsToLoad,
            @Nullable OnListListener<T> listener)
    {
        // Passes a fresh map, so page and per_page are the only parameters sent.
        getListFromWordPress(elementClass, path, pageNumber, postsToLoad, new HashMap<String, String>(), listener);
    }

    public <T extends JsonRepresentation> void getListFromWordPress(
            @NonNull Class elementClass,
            @NonNull String path,
            @NonNull int pageNumber,
            @NonNull int postsToLoad,
            @NonNull Map<String, String> urlParameters,
            @Nullable OnListListener<T> listener)
    {
        // The caller's map is changed in place, and any existing page or per_page entries are
        // replaced; page 2 with 10 posts sends page=2 and per_page=10.
        urlParameters.put("page", String.valueOf(pageNumber));
        urlParameters.put("per_page", String.valueOf(postsToLoad));

        getList(elementClass, path, urlParameters, listener);
    }

    public <T extends JsonRepresentation> void getItemFromWordPress(
            @NonNull Class elementClass,
            @NonNull String path,
            @Nullable OnItemListener<T> listener)
    {
        getItem(elementClass, path, listener);
    }
}
