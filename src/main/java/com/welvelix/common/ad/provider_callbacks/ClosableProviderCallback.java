/*
 * ProviderCallback plus opened and closed events, fired by interstitial and rewarded providers.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface ClosableProviderCallback extends ProviderCallback {

    void onAdOpenedEvent();

    void onAdClosedEvent();
}
