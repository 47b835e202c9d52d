/*
 * Stand-in for Google Play services' Places: the two Places Apis a GoogleApiClient can be built
 * with. The Play services app is not rebuilt, so they add nothing to the client.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api();

    public static final Api PLACE_DETECTION_API = new Api();

    private Places() {
    }
}
