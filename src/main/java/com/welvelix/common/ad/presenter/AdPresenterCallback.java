package com.welvelix.common.ad.presenter;

/**
 * A callback used to listen {@link AdPresenter} events.
 */
public interface AdPresenterCallback {
    /**
     * Called when ads are loaded.
     */
    void onAdLoaded();

    /**
     * Called when ads have been showed.
     */
    void onAdShown();

    /**
     * Called when ads failed to load.
     */
    void onAdFailedToLoad();

    /**
     * Called when ads are rejected.
     */
    void onAdRejected();
}
