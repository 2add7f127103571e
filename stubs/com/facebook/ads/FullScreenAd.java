// Part of the Facebook Audience Network stand-in (not served by any registry here): what its
// InterstitialAd and RewardedVideoAd share. Loads end in no fill, so the ad never loads or shows.
package com.facebook.ads;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private L listener;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.noFill(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
