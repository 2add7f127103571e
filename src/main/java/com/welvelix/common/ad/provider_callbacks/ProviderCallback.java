/*
 * Loaded, requested and failed-with-message callbacks shared by every provider callback interface.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface ProviderCallback {

    void onAdLoaded();

    void onAdRequested();

    void onAdFailed(String errorMsg);
}
