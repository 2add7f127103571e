/*
 * Front door for ad configuration: every query first checks that a data provider has been
 * assigned, then forwards to it unchanged. Callers set the public dataProvider field once, before
 * any other call; until then the checked methods throw IllegalStateException. The one exception is
 * recordShow, which updates the show count and last show date through the provider without that
 * check.
 */
package com.welvelix.common.ad.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.welvelix.common.ad.info.AdProviderString;

public class AdConfigManager {
    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built object in the
     * double-checked getInstance.
     */
    private static volatile AdConfigManager instance;
    /**
     * Assigned from outside; nothing here ever clears or replaces it.
     */
    public AdDataProvider dataProvider;

    /**
     * The lock is taken only while the instance is null, and the second null check stops two
     * racing threads from creating two managers.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private AdConfigManager() {
    }

    public final String getAdUnitId(String placement, AdProviderString providerString) {
        checkInitialized();
        return dataProvider.getAdUnitId(placement, providerString);
    }

    public final AdBannerSize getAdSize(String placement, AdProviderString providerString) {
        checkInitialized();
        return dataProvider.getAdSize(placement, providerString);
    }

    public final boolean isAdAvailable(String placement) {
        checkInitialized();
        return dataProvider.isAdAvailable(placement);
    }

    public final long getLastShowTime(String placement) {
        checkInitialized();
        return dataProvider.getLastShowTime(placement);
    }

    public final void setLastShowTime(String placement, long time) {
        checkInitialized();
        dataProvider.setLastShowTime(placement, time);
    }

    public final void setLastShowTime(String placement, AdProviderString providerString, long time) {
        checkInitialized();
        dataProvider.setLastShowTime(placement, providerString, time);
    }

    public final boolean isWithinDailyLimit(AdProviderString providerString, String placement) {
        checkInitialized();
        return dataProvider.isWithinDailyLimit(providerString, placement);
    }

    public final long getPlacementInterval(AdProviderString providerString) {
        checkInitialized();
        return dataProvider.getPlacementInterval(providerString);
    }

    public final String getVendorName() {
        checkInitialized();
        return dataProvider.getVendorName();
    }

    public final boolean isVendorEnabled(String vendor) {
        checkInitialized();
        return dataProvider.isVendorEnabled(vendor);
    }

    public final boolean isWithinShowLimit(String placement, AdProviderString providerString) {
        checkInitialized();
        return dataProvider.isWithinShowLimit(placement, providerString);
    }

    public final boolean isAdEnabled() {
        checkInitialized();
        return dataProvider.isAdEnabled();
    }

    /**
     * Reads the stored count, adds one and writes it back, then stamps today's date; a placement
     * shown twice before now stores 3.
     */
    public final void recordShow(String placement) {
        final int showTimes = dataProvider.getShowTimes(placement) + 1;
        dataProvider.setShowTimes(placement, showTimes);
        dataProvider.setLastShowDate(placement, getTodayDate());
    }

    /**
     * Formats the current time as an eight-digit year, month and day string in the device's
     * default locale and time zone.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Public so factories can check before reading dataProvider directly.
     */
    public final void checkInitialized() {
        if (dataProvider == null) {
            throw new IllegalStateException("DataProvider must be set first");
        }
    }
}
