/*
 * Implements the bookkeeping part of AdDataProvider by forwarding each call, together with the
 * stored context, to the matching AdPreferences static method. The methods are final, so
 * subclasses cannot change where show times, counts and dates are kept. The other AdDataProvider
 * methods are left to subclasses such as GtmAdDataProvider.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ad.info.AdProviderString;

public abstract class PreferenceAdDataProvider implements AdDataProvider {
    /**
     * Used for every SharedPreferences access; GtmAdDataProvider also passes it to AdPreferences
     * for vendor checks.
     */
    protected Context context;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    PreferenceAdDataProvider(Context context) {
        this.context = context;
    }

    @Override
    public final long getLastShowTime(String placement) {
        return AdPreferences.getLastShowTime(context, placement);
    }

    @Override
    public final long getLastShowTime(String placement, AdProviderString adProviderString) {
        return AdPreferences.getLastShowTime(context, placement, adProviderString);
    }

    @Override
    public final void setLastShowTime(String placement, long time) {
        AdPreferences.setLastShowTime(context, placement, time);
    }

    @Override
    public final void setLastShowTime(String placement, AdProviderString adProviderString, long time) {
        AdPreferences.setLastShowTime(context, placement, adProviderString, time);
    }

    @Override
    public final int getShowTimes(String placement) {
        return AdPreferences.getShowTimes(context, placement);
    }

    @Override
    public final boolean setShowTimes(String placement, int count) {
        return AdPreferences.setShowTimes(context, placement, count);
    }

    @Override
    public final String getLastShowDate(String placement) {
        return AdPreferences.getLastShowDate(context, placement);
    }

    @Override
    public final boolean setLastShowDate(String placement, String date) {
        return AdPreferences.setLastShowDate(context, placement, date);
    }
}
