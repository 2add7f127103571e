/*
 * Takes ad settings from AdConfigHelper, keyed by the subclass's config key, vendor name and show
 * limit, while show bookkeeping is inherited from PreferenceAdDataProvider. The constructor
 * requires AdConfigHelper to be ready already, so the helper must be set up before an instance is
 * created. Vendor enablement reads the cached disabled list in AdPreferences, which
 * refreshDailyState rewrites from the helper's list for this vendor name.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ad.AdConfigHelper;
import com.welvelix.common.ad.info.AdProviderString;

public abstract class GtmAdDataProvider extends PreferenceAdDataProvider {
    public GtmAdDataProvider(Context context) {
        super(context);
        // Fails at construction so no getter ever runs against a helper that is not ready; the
        // superclass has already stored the context.
        if (!AdConfigHelper.isConfigReady()) {
            throw new IllegalStateException("GtmHelper.init must be called.");
        }
    }

    /**
     * Key passed to AdConfigHelper for unit id, init info and size lookups.
     */
    public abstract String getConfigKey();

    /**
     * Passed to AdConfigHelper when listing providers and checking whether a placement is
     * available.
     */
    public abstract int getShowLimit();

    @Override
    public final boolean isDataReady() {
        return AdConfigHelper.isTrackAdShowAndClickEnabled(getVendorName());
    }

    @Override
    public final boolean isAdEnabled() {
        return AdConfigHelper.isTrackAdStateEnabled(getVendorName());
    }

    @Override
    public final AdProviderString[] getPlacements(String vendor) {
        return AdConfigHelper.getProviders(vendor, getVendorName(), getShowLimit());
    }

    @Override
    public final String getAdUnitId(String placement, AdProviderString adProviderString) {
        return AdConfigHelper.getAdUnitId(placement, adProviderString, getConfigKey());
    }

    @Override
    public final String getVendorConfig(String vendor) {
        return AdConfigHelper.getAdInitInfo(vendor, getConfigKey());
    }

    @Override
    public final AdBannerSize getAdSize(String placement, AdProviderString adProviderString) {
        return AdConfigHelper.getAdSize(placement, adProviderString, getConfigKey());
    }

    @Override
    public final boolean isAdAvailable(String placement) {
        return AdConfigHelper.isEnabled(placement, getVendorName(), getShowLimit());
    }

    @Override
    public final long getMaxShowTimes(String placement) {
        return AdConfigHelper.getDelaySinceFreshInstall(placement);
    }

    @Override
    public final long getShowInterval(String placement) {
        return AdConfigHelper.getInterval(placement);
    }

    @Override
    public final long getCooldown(String placement, AdProviderString mAdProviderString) {
        return AdConfigHelper.getIntervalForProvider(placement, mAdProviderString);
    }

    @Override
    public final boolean isWithinDailyLimit(AdProviderString adProviderString, String placement) {
        return AdConfigHelper.isPreloadEnabled(adProviderString, placement, getVendorName());
    }

    @Override
    public final long getPlacementInterval(AdProviderString adProviderString) {
        return AdConfigHelper.getPreloadTimeoutPeriod(adProviderString);
    }

    @Override
    public final long getDailyLimit(String placement) {
        return AdConfigHelper.getAdMaxShowTimes(placement, getVendorName());
    }

    /**
     * Not served by AdConfigHelper: reads the locally stored disabled list that refreshDailyState
     * replaces.
     */
    @Override
    public final boolean isVendorEnabled(String vendor) {
        return AdPreferences.isVendorEnabled(context, vendor);
    }

    @Override
    public final boolean isWithinShowLimit(String placement, AdProviderString adProviderString) {
        return AdConfigHelper.isVideoStartMuted(placement, adProviderString, getVendorName());
    }

    @Override
    public final void refreshDailyState() {
        // A null or empty list is stored as the EMPTY_ARRAY marker, meaning no vendor is disabled.
        // The new list takes effect for the next vendor check.
        final String[] dailyBlackVendorList = AdConfigHelper.getDisabledVendorList(getVendorName());
        AdPreferences.setDisabledVendors(context, dailyBlackVendorList);
    }
}
