/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest: a request for one ad. The stand-in ad
 * service needs nothing in it.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
