// Stand-in for Google Mobile Ads' PublisherInterstitialAd (not served by any registry here): its
// loads end in no fill, so it is never loaded and never shows.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {
    private AdListener listener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdRequest.noFill(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
