/*
 * Base factory bound to one ad vendor name. createProvider passes a provider through a chain of
 * gates: the vendor name is non-empty, it matches the provider's vendorName, the vendor is
 * enabled, and the vendor's daily show count is below its limit. Only then does it hand off to the
 * subclass hook createPresenter; any failed gate returns null. initialize calls the subclass
 * initVendor for an enabled vendor until one call succeeds.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AdProvider;

/**
 * Implement Abstract Factory to create AdProviders
 */
public abstract class AdProviderFactory2 implements AdProviderFactory {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("250E1C011E03261500190D3B0204210E0C1030150F"));
    /**
     * Set only from initVendor's result, so it stays false after a failed init or while the vendor
     * is disabled, and a later initialize call tries again.
     */
    private boolean inited = false;
    String vendor = null;

    public AdProviderFactory2(String strVendor) {
        vendor = strVendor;
    }

    @Override
    public final String getName() {
        return vendor;
    }

    @Override
    public final AdProvider createProvider(Context context, String adPresenterStr, AdProviderString adProvider) {
        logger.debug("Create adProvider. AdPresenterStr: " + adPresenterStr + ", adProvider: " + adProvider.toString() + ", adVendor: " + vendor);

        if (TextUtils.isEmpty(vendor)) {
            logger.warn("Cannot get adVendor for adProvider. AdProvider: " + adProvider.toString());
            return null;
        }

        // The comparison is an exact, case-sensitive equals; a provider belonging to another
        // vendor gets null from this factory.
        if (!vendor.equals(adProvider.vendorName)) {
            logger.debug("AdVendors are not consistent. AdProviderEntity's AdVendor: " + adProvider.vendorName + ", AdVendor in Factory: " + vendor);
            return null;
        }

        // Check if vendor is enabled
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        adConfigManager.checkInitialized();
        boolean isVendorEnabled = adConfigManager.isVendorEnabled(vendor);
        if (isVendorEnabled) {
            adConfigManager.checkInitialized();
            adConfigManager.checkInitialized();
        }
        if (!isVendorEnabled) {
            logger.warn("AdVendor of adProvider is not enabled. Don't create adProvider. AdProvider: "
                    + adProvider.toString() + ", Vendor: " + vendor);
            return null;
        }

        // Check Max Ad Show Times
        AdConfigManager adConfigManager1 = AdConfigManager.getInstance();
        adConfigManager1.checkInitialized();
        // A limit of 0 or less means no daily cap, and the whole show-count block is skipped.
        long limitInOneDay = adConfigManager1.dataProvider.getDailyLimit(vendor);
        if (limitInOneDay > 0) {
            String today = AdConfigManager.getTodayDate();
            // Reset the show times when the last show was on another day
            String lastShowDate = adConfigManager1.dataProvider.getLastShowDate(vendor);
            // The count is reset before it is read whenever the stored date is not today; a null
            // date keeps the stored count. Example: limit 3, last shown yesterday with 5 shows
            // stored, so the count is set to 0 and 0 < 3 passes. Shown today with 3 shows, 3 >= 3
            // returns null.
            if (lastShowDate != null && !lastShowDate.equals(today)) {
                adConfigManager1.dataProvider.setShowTimes(vendor, 0);
            }

            long times = adConfigManager1.dataProvider.getShowTimes(vendor);

            if (times >= limitInOneDay) {
                logger.debug("Ad reaches the max ad show times. Ad Vendor: " + vendor + ", Show Times: " + times);
                return null;
            }
        }

        // Subclass hook, reached only after every gate above has passed.
        return createPresenter(context, adPresenterStr, adProvider);
    }

    /**
     * Create the ad provider for the given presenter
     */
    public abstract AdProvider createPresenter(Context context, String adPresenterStr, AdProviderString adProvider);

    @Override
    public final void initialize(Context context) {
        if (inited) {
            logger.debug("Already inited. Don't init again. AdVendor: " + vendor);
            return;
        }

        if (TextUtils.isEmpty(vendor)) {
            logger.warn("AdVendor is null. Stop init.");
            return;
        }

        logger.debug("Init ad vendor: " + vendor);

        // A disabled vendor is not initialized and inited stays false, so a later call checks
        // again.
        if (AdConfigManager.getInstance().isVendorEnabled(vendor)) {
            inited = initVendor(context);
        } else {
            logger.debug("AdVendor is not enabled. Don't init it. AnVendor: " + vendor);
        }
    }

    /**
     * Init an ad vendor
     *
     * @return true, if init successfully.
     */
    public abstract boolean initVendor(Context context);

    @Override
    public String toString() {
        return "AdProviderFactory with Vendor: " + vendor;
    }
}
