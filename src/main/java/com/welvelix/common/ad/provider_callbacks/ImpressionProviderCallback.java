/*
 * ProviderCallback plus a click callback, which Facebook native ads forward to.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface ImpressionProviderCallback extends ProviderCallback {
    void onAdClicked();
}
