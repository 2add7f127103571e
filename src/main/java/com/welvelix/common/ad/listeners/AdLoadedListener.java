package com.welvelix.common.ad.listeners;

/**
 * Single failed-load callback, extended by the show, open and native listeners.
 */
public interface AdLoadedListener {

    void onAdFailedToLoad();
}
