package com.welvelix.common.ad.view;

/**
 * Implements this interface to indicate if show opt out view
 */
public interface OptOutAware {
    /**
     * SimpleAdView always returns false; NativeAdView reports the current visibility.
     */
    boolean isOptOutVisible();
}
