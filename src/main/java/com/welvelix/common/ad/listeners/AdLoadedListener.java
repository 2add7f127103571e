package com.welvelix.common.ad.listeners;

/**
 * Single load callback, extended by the show, open and native listeners.
 */
public interface AdLoadedListener {

    void onAdLoaded();
}
