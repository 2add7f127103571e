/*
 * Ad source contract: isLoaded yields the provider entity and isLoading a type label, alongside
 * show and destroy.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;

import com.welvelix.common.ad.info.AdProviderString;

public interface AdProvider {
    AdProviderString isLoaded();

    void showAd(Context context);

    String isLoading();

    void destroy(Context context);
}
