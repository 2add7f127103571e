package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ConfigKey;
import com.welvelix.common.RemoteConfigBase;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdBannerSize;
import com.welvelix.common.ad.config.AdConfigStore;
import com.welvelix.common.ad.info.AdProviderString;

import java.util.ArrayList;
import java.util.List;

/**
 * Config helper class, get Ad config from config manager
 */
public final class AdConfigHelper {

    /**
     * Tag passed through ThLogger.decodeString; used for every debug and warn line in this class.
     */
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B3D01320802022C000A390E112F0A03143A15"));

    /**
     * Get the providers in the provider list
     *
     * @param adPresenterStr      Ad Presenter Name
     * @param productFlavorSuffix product flavor suffix
     * @param userRandomNumber    user's random number, checked against the provider range
     * @return provider list
     */
    public static AdProviderString[] getProviders(String adPresenterStr, String productFlavorSuffix, int userRandomNumber) {
        // Suffix is upper-cased before any key is built, so callers may pass any casing for the
        // same flavor.
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        // Key path is ads / ProviderList / presenter, scoped by the flavor suffix.
        ConfigKey providerKey = new ConfigKey("ads", new String[]{"ProviderList", adPresenterStr}, productFlavorSuffix);

        String[] providerArray = AdConfigStore.getSharedInstance().getStringArray(providerKey);
        // A missing list and an empty list both give null. An array, possibly empty, comes back
        // only when at least one provider was configured.
        if (providerArray == null) {
            return null;
        }

        List<AdProviderString> adProviders = null;
        if (providerArray != null && providerArray.length > 0) {
            adProviders = new ArrayList<>();

            logger.debug("Get providers for " + adPresenterStr);

            logger.debug("User Random Number is: " + userRandomNumber);
            // Providers keep their configured order. Each one must pass the range filter first and
            // then the percentage sample.
            for (String provider : providerArray) {

                // Check provider range
                ConfigKey providerRangeKey = new ConfigKey("ads", new String[]{"ProviderRange", provider, adPresenterStr}, productFlavorSuffix);
                // The range is keyed per provider and per presenter. No range means the provider
                // is kept for every user.
                Pair<Integer, Integer> range = AdConfigStore.getSharedInstance().getRange(providerRangeKey);

                if (range != null) {
                    // Bounds are inclusive. With range (0, 49), numbers 0 to 49 keep the provider
                    // and 50 drops it.
                    if (userRandomNumber < range.first || userRandomNumber > range.second) {
                        logger.debug("Random number is not in range(" + range.first + ", " + range.second + "), drop provider " + provider);
                        continue;
                    }
                }

                // Check provider percentage, -1 if it cannot be read
                ConfigKey providerPercentageKey = new ConfigKey("ads", new String[]{"ProviderPercentage", provider, adPresenterStr}, productFlavorSuffix);
                RemoteConfigBase remoteConfig = AdConfigStore.getSharedInstance();
                // -1 remains when the config is not ready or the key translates to an empty
                // string, and the provider is then kept.
                float percentage = -1.0F;
                if (!remoteConfig.isReady()) {
                    RemoteConfigBase.LOGGER.warn("getPercentage. RemoteConfigController is not ready, return default. Key: "
                            + providerPercentageKey + ", defaultValue:-1.0");
                } else {
                    String keyStr = remoteConfig.keyResolver.resolveKey(providerPercentageKey);
                    if (TextUtils.isEmpty(keyStr)) {
                        RemoteConfigBase.LOGGER.debug("KeyStr is empty");
                    } else {
                        String valueStr = remoteConfig.configSource.getString(keyStr);
                        percentage = remoteConfig.valueParser.parsePercent(valueStr);
                    }
                }
                // Only a positive percentage triggers sampling. Zero, negative values and the -1
                // default keep the provider.
                if (percentage > 0) {
                    logger.debug("Get percentage for " + percentage + ": " + percentage + "%");
                    // A provider that fails the sample is dropped for this call only.
                    if (!AdConfigStore.isSampled(percentage)) {
                        logger.debug("Drop provider " + provider);
                        continue;
                    }
                }

                logger.debug("Add provider:" + provider);
                adProviders.add(new AdProviderString(provider));
            }
        }

        if (adProviders != null) {
            // May return an empty array when every configured provider was filtered out.
            return adProviders.toArray(new AdProviderString[adProviders.size()]);
        }

        return null;
    }

    /**
     * Whether the adPresenterStr is currently available.
     *
     * @param adPresenterStr      Ad Presenter Name
     * @param productFlavorSuffix product flavor suffix
     * @param userRandomNumber    user's random number, used to do sampling
     * @return true if the adPresenterStr is currently enabled
     */
    public static boolean isEnabled(final String adPresenterStr, String productFlavorSuffix, int userRandomNumber) {
        // Both the Enabled and the EnabledRange keys are built from the upper-cased suffix.
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }
        ConfigKey enableProviderKey = new ConfigKey("ads", new String[]{"Enabled", adPresenterStr}, productFlavorSuffix);
        // Defaults to false, so a presenter with no Enabled entry is always disabled.
        boolean isEnabled = AdConfigStore.getSharedInstance().getBoolean(enableProviderKey, false);
        logger.debug("Check if " + adPresenterStr + " is enabled");
        if (!isEnabled) {
            logger.debug(adPresenterStr + " is not enabled");
            return false;
        }

        logger.debug("User Random Number is: " + userRandomNumber);
        ConfigKey enabledRangeKey = new ConfigKey("ads", new String[]{"EnabledRange", adPresenterStr}, productFlavorSuffix);
        Pair<Integer, Integer> range = AdConfigStore.getSharedInstance().getRange(enabledRangeKey);

        // Once the flag is true, a missing range enables the presenter for every user.
        if (range == null) {
            logger.debug("range is null, " + adPresenterStr);
            return true;
        }

        // Inclusive on both ends. With range (10, 20), numbers 10 and 20 are enabled and 21 is
        // not.
        if (userRandomNumber >= range.first && userRandomNumber <= range.second) {
            logger.debug("Random number is in range(" + range.first + ", " + range.second + "), enable " + adPresenterStr);
            return true;
        } else {
            logger.debug("Random number is not in range(" + range.first + ", " + range.second + "), don't enable " + adPresenterStr);
            return false;
        }
    }

    /**
     * Get how long it takes to pass since the fresh installation to show the Ad
     *
     * @param adPresenterStr Ad Presenter Name
     * @return the time, default value is 0
     */
    public static long getDelaySinceFreshInstall(String adPresenterStr) {
        // No flavor suffix is used here. The result is 0 when the key is unset.
        ConfigKey key = new ConfigKey("ads", new String[]{"DelaySinceFreshInstall", adPresenterStr}, null);
        return AdConfigStore.getSharedInstance().getTime(key, 0);
    }

    /**
     * Get the Interval of one ad presenter
     *
     * @param adPresenterStr Ad Presenter Name
     * @return the time, default value is 0
     */
    public static long getInterval(String adPresenterStr) {
        ConfigKey key = new ConfigKey("ads", new String[]{"Interval", adPresenterStr}, null);
        return AdConfigStore.getSharedInstance().getTime(key, 0);
    }

    /**
     * Get the minimum interval of two ads
     */
    public static List<Pair<String, Long>> getIntervalOfTwoAds(String adPresenterStr) {
        // Each pair names another presenter and the minimum time that must pass since that
        // presenter last showed.
        ConfigKey key = new ConfigKey("ads", new String[]{"IntervalOfTwoAds", adPresenterStr}, null);
        RemoteConfigBase remoteConfig = AdConfigStore.getSharedInstance();
        if (!remoteConfig.isReady()) {
            RemoteConfigBase.LOGGER.warn("getKeyTimeValuePair. RemoteConfigController is not ready, return default. Key: "
                    + key);
            // Null is returned both when the config is not ready and when the key is empty.
            // AdShowChecker treats null as no constraint.
            return null;
        }
        String keyStr = remoteConfig.keyResolver.resolveKey(key);
        if (TextUtils.isEmpty(keyStr)) {
            RemoteConfigBase.LOGGER.debug("KeyStr is empty");
            return null;
        }
        String valueStr = remoteConfig.configSource.getString(keyStr);
        return remoteConfig.valueParser.parseTimedValues(valueStr);
    }

    /**
     * Get the Interval of one ad provider
     *
     * @param adPresenterStr Ad Presenter Name
     * @param adProviderStr  the ad provider
     * @return the time, default value is 0
     */
    public static long getIntervalForProvider(String adPresenterStr, AdProviderString adProviderStr) {
        // Keyed by providerName and ordered presenter then provider. adProviderStr must be
        // non-null.
        ConfigKey key = new ConfigKey("ads", new String[]{"Interval", adPresenterStr, adProviderStr.providerName}, null);
        return AdConfigStore.getSharedInstance().getTime(key, 0);
    }

    /**
     * Get the AdUnitId of one ad presenter
     *
     * @param adPresenterStr Ad Presenter Name
     * @param adProviderStr  the ad provider
     * @param userType       UserType
     * @return AdUnitId in string
     */
    public static String getAdUnitId(String adPresenterStr, AdProviderString adProviderStr, String userType) {
        // Keyed by rawString, not providerName, and ordered provider, presenter, user type. This
        // is the reverse of the Interval key order.
        ConfigKey key = new ConfigKey("ads", new String[]{"AdUnitId", adProviderStr.rawString, adPresenterStr, userType}, null);
        return AdConfigStore.getSharedInstance().getString(key);
    }

    /**
     * Get the ad size of one ad presenter from the remote config
     *
     * @param adPresenterStr Ad Presenter Name
     * @param adProviderStr  the ad provider
     * @param userType       UserType
     * @return {@link AdBannerSize} instance
     */
    public static AdBannerSize getAdSize(String adPresenterStr, AdProviderString adProviderStr, String userType) {
        ConfigKey key = new ConfigKey("ads", new String[]{"AdSize", adProviderStr.rawString, adPresenterStr, userType}, null);
        String adSizeStr = AdConfigStore.getSharedInstance().getString(key);
        if (TextUtils.isEmpty(adSizeStr)) {
            return null;
        }

        // Expects "a,b". For example, "320, 50" becomes AdBannerSize(320, 50). Fields after the
        // second are ignored.
        String[] sizeArray = adSizeStr.split(",");
        if (sizeArray.length < 2) {
            logger.warn("AdSize string is invalid:" + adSizeStr);
            return null;
        }

        // A non-numeric part is logged and gives null instead of throwing.
        try {
            return new AdBannerSize(Integer.valueOf(sizeArray[0].trim()), Integer.valueOf(sizeArray[1].trim()));
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    public static String getAdInitInfo(String adVendorStr, String productFlavorSuffix) {
        // Here the suffix is a path part, not the flavor argument, and it is not upper-cased.
        ConfigKey key = new ConfigKey("ads", new String[]{"AdInitInfo", adVendorStr, productFlavorSuffix}, null);
        String adInitInfo = AdConfigStore.getSharedInstance().getString(key);

        if (adInitInfo == null) {
            return null;
        }

        return adInitInfo;
    }

    /**
     * Check if vendor and presenter are both enabled for preload.
     *
     * @param adVendor            Ad Vendor
     * @param adPresenterStr      Ad presenter
     * @param productFlavorSuffix product flavor suffix
     */
    public static boolean isPreloadEnabled(AdProviderString adVendor, String adPresenterStr, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        // A null vendor is passed on as a null key part rather than rejected.
        String adVendorStr = adVendor == null ? null : adVendor.providerName;
        ConfigKey key = new ConfigKey("ads", new String[]{"PreloadEnabled", adVendorStr, adPresenterStr}, productFlavorSuffix);
        // Defaults to false, so preload stays off unless it is configured.
        return AdConfigStore.getSharedInstance().getBoolean(key, false);
    }

    /**
     * The timeout period of how long could a preload ad be used.
     *
     * @param adVendor the ad provider
     * @return the time, default value is 0
     */
    public static long getPreloadTimeoutPeriod(AdProviderString adVendor) {
        // adVendor must be non-null here, unlike isPreloadEnabled.
        ConfigKey key = new ConfigKey("ads", new String[]{"PreloadTimeoutPeriod", adVendor.providerName}, null);
        return AdConfigStore.getSharedInstance().getTime(key, 0);
    }

    /**
     * Get the disable ad vendor list.
     *
     * @param productFlavorSuffix product flavor suffix
     * @return an Array of vendor names
     */
    public static String[] getDisabledVendorList(String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"DisabledVendorList"}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getStringArray(key);
    }

    /*
     * Return is video start muted for ad, default true
     * @param adPresenterStr: Identify the presenter of ad
     * @param adVendor: Identify the vendor of ad
     * @param productFlavorSuffix product flavor suffix
     */
    public static boolean isVideoStartMuted(String adPresenterStr, AdProviderString adVendor, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        String adVendorStr = adVendor == null ? null : adVendor.providerName;
        // Key order is presenter then vendor, the reverse of PreloadEnabled. The default is true,
        // so videos start muted unless configured otherwise.
        ConfigKey key = new ConfigKey("ads", new String[]{"VideoStartMuted", adPresenterStr, adVendorStr}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getBoolean(key, true);
    }

    /*
     * Return is track ad state for ad
     * @param productFlavorSuffix product flavor suffix
     */
    public static boolean isTrackAdStateEnabled(String productFlavorSuffix) {

        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"TrackAdStateEnabled"}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getBoolean(key, false);
    }

    public static boolean isTrackAdShowAndClickEnabled(String productFlavorSuffix) {

        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"TrackAdShowAndClickEnabled"}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getBoolean(key, false);
    }

    /**
     * Check if the configuration is ready to use.
     */
    public static boolean isConfigReady() {
        return AdConfigStore.getSharedInstance().isReady();
    }

    /**
     * Get the max show times of ad.
     * @param adPresenterStr the ad presenter name
     */
    public static long getAdMaxShowTimes(String adPresenterStr, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[] {"AdMaxShowTimes", adPresenterStr}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getLong(key);
    }

    /**
     * Get the only preload vendors
     */
    public static String[] getOnlyPreloadVendorList(String adPresenterStr, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"OnlyPreloadVendorList", adPresenterStr}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getStringArray(key);
    }

    /**
     * Get the only button clickable vendors
     */
    public static String[] getOnlyButtonClickableVendorList(String adPresenterStr, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"OnlyButtonClickableVendorList", adPresenterStr}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getStringArray(key);
    }

    /**
     * Get the show highlight vendors
     */
    public static String[] getShowHighlightVendorList(String adPresenterStr, String productFlavorSuffix) {
        if (productFlavorSuffix != null) {
            productFlavorSuffix = productFlavorSuffix.toUpperCase();
        }

        ConfigKey key = new ConfigKey("ads", new String[]{"ShowHighlightVendorList", adPresenterStr}, productFlavorSuffix);
        return AdConfigStore.getSharedInstance().getStringArray(key);
    }
}
