package com.welvelix.common.ad.listeners;

import com.welvelix.common.ad.provider2.nativead.NativeAdData;

/**
 * Native load listener that also receives the ad data and clicks.
 */
public interface NativeAdLoadListener extends AdLoadedListener {

    void onNativeAdLoaded(final NativeAdData data);

    void onAdClicked();

}
