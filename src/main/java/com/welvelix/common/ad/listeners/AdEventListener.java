package com.welvelix.common.ad.listeners;

/**
 * Callbacks for an ad that finished loading and an ad that was clicked.
 */
public interface AdEventListener {

    void onAdLoaded();

    void onAdClicked();
}
