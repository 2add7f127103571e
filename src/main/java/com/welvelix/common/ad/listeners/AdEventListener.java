package com.welvelix.common.ad.listeners;

/**
 * Callbacks for an ad that finished loading and an ad that failed to load.
 */
public interface AdEventListener {

    void onAdLoaded();

    void onAdError();
}
