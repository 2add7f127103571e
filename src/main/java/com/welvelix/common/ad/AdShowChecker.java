/*
 * Decides whether an ad may be shown now, both for a presenter and for one provider within it.
 * canShowAd runs its checks in a fixed order and stops at the first false: a non-empty name,
 * remote availability, time elapsed since fresh install, the presenter's own show interval, and
 * minimum gaps after other presenters' last shows. canShowAdProvider applies a per-provider
 * cooldown instead. Every time value is compared as milliseconds against
 * System.currentTimeMillis().
 */
package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;

import java.util.List;

public final class AdShowChecker {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B3C0C30102608030607262F130B1F0A16"));

    public static boolean canShowAd(String adPresenterStr) {
        // Check if adPresenterStr is invalid
        if (TextUtils.isEmpty(adPresenterStr)) {
            logger.debug("Ad is disabled, adPresenterStr is empty");
            return false;
        }

        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        adConfigManager.checkInitialized();
        adConfigManager.checkInitialized();

        // Check if adPresenterStr is available by remote config
        if (!adConfigManager.isAdAvailable(adPresenterStr)) {
            logger.debug("Ad is disabled, adPresenterStr: " + adPresenterStr);
            return false;
        }

        // Check if the delay since fresh install has passed
        if (!shouldShowByMaxShowTimes(adPresenterStr)) {
            return false;
        }

        // Check if ads interval is bigger than config value
        if (!shouldShowByInterval(adPresenterStr)) {
            return false;
        }

        // The last check is reached only when all earlier checks passed, and its result is
        // returned as is.
        return shouldShowByIntervalOfTwoAds(adPresenterStr);
    }

    /**
     * Blocks only when 0 < diff < limit. Example: with a limit of 60000 and a last show 30000 ms
     * ago, the result is false; 90000 ms ago gives true. A limit of 0 never blocks, and a last
     * show time in the future (negative diff) is allowed.
     */
    private static boolean shouldShowByInterval(String adPresenterStr) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        adConfigManager.checkInitialized();

        // The internal time of two ads being shown, 0 means no internal limit
        long internalLimit = adConfigManager.dataProvider.getShowInterval(adPresenterStr);

        // Last show time for this Presenter
        long lastShowTime = adConfigManager.getLastShowTime(adPresenterStr);

        // Current time
        long currentTimeStamp = System.currentTimeMillis();

        // The time difference, unit: millisecond
        long diff = currentTimeStamp - lastShowTime;

        // Time skewing, return true
        if (diff > 0 && diff < internalLimit) {
            logger.debug("Ads (" + adPresenterStr + ") is within the ads internal limitation(" + internalLimit + ")");
            return false;
        }

        return true;
    }

    /**
     * The value from getMaxShowTimes is compared directly with the milliseconds elapsed since
     * fresh install. Example: with a value of 3600000 and an install 1000000 ms ago, the result is
     * false.
     */
    private static boolean shouldShowByMaxShowTimes(String adPresenterStr) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        adConfigManager.checkInitialized();
        // Whether the delay time is configured
        long delayInSeconds = adConfigManager.dataProvider.getMaxShowTimes(adPresenterStr);
        if (delayInSeconds > 0) {
            // Skip while still within the delay since fresh install
            long currentTimeStamp = System.currentTimeMillis();
            adConfigManager.checkInitialized();
            long freshInstalledTimeStamp = adConfigManager.dataProvider.getFreshInstallTime();
            long freeModeDiff = currentTimeStamp - freshInstalledTimeStamp;
            // An install time later than now skips the block and allows the ad.
            if (freshInstalledTimeStamp <= currentTimeStamp && freeModeDiff < delayInSeconds) {
                logger.debug("Ads (" + adPresenterStr + ") is within the delay time, skip showing, delayInSeconds=" + delayInSeconds);
                return false;
            }
        }
        return true;
    }

    /**
     * Each pair names another presenter and the minimum gap required since that presenter last
     * showed. A null or empty list allows the ad. A last show time of 0 or less counts as never
     * shown and is skipped. Example: for the pair ("X", 300000), if X was shown 120000 ms ago, the
     * result is false.
     */
    private static boolean shouldShowByIntervalOfTwoAds(String adPresenterStr) {
        List<Pair<String, Long>> intervalsList = AdConfigHelper.getIntervalOfTwoAds(adPresenterStr);
        if (intervalsList == null || intervalsList.size() <= 0) {
            logger.debug("No interval of two ads for " + adPresenterStr);
            return true;
        }

        boolean shouldShow = true;

        for (Pair<String, Long> pair : intervalsList) {
            String destPresenterName = pair.first;
            long minInterval = pair.second;
            long lastShowTime = AdConfigManager.getInstance().getLastShowTime(destPresenterName);
            if (lastShowTime <= 0) {
                logger.debug("No last show time of " + destPresenterName + ", return true for shouldShowByIntervalOfTwoAds");
                continue;
            }

            long nowTime = System.currentTimeMillis();
            long showInterval = nowTime - lastShowTime;

            // Unlike shouldShowByInterval, a last show time in the future blocks here, and the
            // first failing pair ends the loop.
            if (showInterval < 0 || showInterval < minInterval) {
                shouldShow = false;
                logger.debug("The show interval " + showInterval + " between " + adPresenterStr + " and " + destPresenterName
                        + " is less than min interval of two ads " + minInterval);
                break;
            }

            logger.debug("The show interval " + showInterval + " between " + adPresenterStr + " and " + destPresenterName
                    + " is larger than min interval of two ads " + minInterval);
        }

        logger.debug("Should show ad by interval: " + shouldShow);
        return shouldShow;
    }

    public static boolean canShowAdProvider(String adPresenterStr, AdProviderString adProvider) {
        if (TextUtils.isEmpty(adPresenterStr)) {
            logger.debug("adPresenterStr is empty, should not show");
            return false;
        }

        // adProvider is dereferenced here, so a null provider throws NullPointerException instead
        // of returning false.
        if (TextUtils.isEmpty(adProvider.providerName)) {
            logger.debug("adProviderStr is empty, should not show");
            return false;
        }

        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        adConfigManager.checkInitialized();
        adConfigManager.checkInitialized();
        adConfigManager.checkInitialized();
        // AdProviderEntity internal time (in millisecond)
        long internalLimit = adConfigManager.dataProvider.getCooldown(adPresenterStr, adProvider);

        // Last show time for this AdProviderEntity
        adConfigManager.checkInitialized();
        long lastShowTime = adConfigManager.dataProvider.getLastShowTime(adPresenterStr, adProvider);

        // Current time
        long currentTimeStamp = System.currentTimeMillis();

        // The time difference, unit: millisecond
        long diff = currentTimeStamp - lastShowTime;

        // A cooldown of 0 or less never blocks, and a last show time in the future passes.
        // Example: with a cooldown of 10000 and a last show 4000 ms ago, the result is false.
        if (internalLimit > 0 && diff > 0 && diff < internalLimit) {
            logger.debug("Ads (" + adPresenterStr + ", " + adProvider.providerName + ") is within the ads internal limitation(" + internalLimit + ")");
            return false;
        }

        return true;
    }

}
