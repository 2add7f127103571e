/*
 * ProviderCallback plus a click event, fired by AdMob native express and Facebook banners.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface ClickProviderCallback extends ProviderCallback {
    void onAdClickedEvent();
}
