package com.melvonix.android.framework.volley;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.melvonix.network.volley.APTVolleyHttpClient;

/**
 * The image loader shared by the whole process.
 */
public class Images {

    private static ImageLoader sImageLoader;

    /**
     * Built once, on the first call, with the request queue and bitmap cache of an
     * {@link APTVolleyHttpClient}.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new APTVolleyHttpClient(context) {}.getImageLoader();
        }
        return sImageLoader;
    }
}
