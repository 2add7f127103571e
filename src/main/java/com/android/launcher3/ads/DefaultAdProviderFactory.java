package com.android.launcher3.ads;

import android.content.Context;

import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.ad.config.GtmAdDataProvider;

import java.util.Locale;

/**
 * The app's ad data provider: remote ad config read with the user's random number and region,
 * show bookkeeping in the ad preferences, and the first install time for the fresh-install delay.
 */
public class DefaultAdProviderFactory extends GtmAdDataProvider {

    public DefaultAdProviderFactory(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * The app has one kind of user, so the ad unit, size and init keys carry no user type.
     */
    @Override
    public String getConfigKey() {
        return null;
    }

    @Override
    public int getShowLimit() {
        return AppConfig.getUserRandomNumber(context);
    }

    @Override
    public long getFreshInstallTime() {
        return AppConfig.getFirstInstallTime(context);
    }

    /**
     * The region suffix of the ad config keys, as the promotion host reports it.
     */
    @Override
    public String getVendorName() {
        return Locale.getDefault().getCountry();
    }
}
