package com.welvelix.common.ad.view;

/**
 * A listener for opt out events.
 */
public interface OptOutListener {
    /**
     * Called from the opt out view's click listener in NativeAdView.
     */
    void onOptOutClicked();
}
