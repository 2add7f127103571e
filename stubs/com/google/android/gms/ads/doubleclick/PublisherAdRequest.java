// Stand-in for Google Mobile Ads' PublisherAdRequest (not served by any registry here): a request
// that carries nothing.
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
