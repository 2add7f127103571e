/*
 * Per-vendor source of providers: AdManager initializes each factory once in init, then asks it
 * for one provider per placement entry.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AdProvider;

public interface AdProviderFactory {
    void initialize(Context appContext);

    String getName();

    AdProvider createProvider(Context appContext, String placement, AdProviderString providerStr);
}
