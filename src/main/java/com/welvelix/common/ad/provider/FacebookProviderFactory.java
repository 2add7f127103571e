/*
 * Builds Facebook Audience Network providers under the vendor name "Facebook". initVendor does
 * nothing and reports success. createPresenter resolves the unit id and size through
 * AdConfigManager, returns null when the unit id is empty, and otherwise picks a provider by the
 * provider string's placementId. Unlike the AdMob factory, a missing banner size falls back to
 * BANNER_HEIGHT_50 instead of producing no provider.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSize;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdBannerSize;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.facebook.FacebookBannerProvider;
import com.welvelix.common.ad.facebook.FacebookInterstitialProvider;
import com.welvelix.common.ad.facebook.FacebookNativeProvider;
import com.welvelix.common.ad.facebook.FacebookRewardedVideoProvider;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.BaseAdProvider;

public final class FacebookProviderFactory extends AdProviderFactory2 {
    private static final ThLogger logger = ThLogger.getLogger("FacebookAdProviderFactory");

    public FacebookProviderFactory() {
        super("Facebook");
    }

    @Override
    public final boolean initVendor(Context context) {
        logger.debug("Nothing to init for AdVendor: Facebook");
        return true;
    }

    @Override
    public final AdProvider createPresenter(Context context, String placement, AdProviderString adProviderString) {
        final AdConfigManager manager = AdConfigManager.getInstance();
        // Throws IllegalStateException if AdConfigManager has no data provider yet; an empty id
        // ends the call with null.
        final String adUnitId = manager.getAdUnitId(placement, adProviderString);
        if (TextUtils.isEmpty(adUnitId)) {
            logger.error("Cannot get adUnitId by " + placement + "_" + adProviderString.rawString);
            return null;
        } else {
            logger.debug("get adUnitId:" + adUnitId + " for " + placement + "_" + adProviderString.rawString);
        }

        final AdBannerSize adSize = manager.getAdSize(placement, adProviderString);
        BaseAdProvider provider = null;
        // A placementId outside these four cases leaves provider null, and null is returned.
        switch (adProviderString.placementId) {
            case "Interstitial":
                provider = new FacebookInterstitialProvider(context, adProviderString, adUnitId);
                break;
            case "Native":
                provider = new FacebookNativeProvider(context, adProviderString, adUnitId);
                break;
            case "Banner": {
                // A configured 320 by 90 size becomes a Facebook AdSize with those numbers; a null
                // size uses the standard 50-high banner.
                final AdSize facebookAdSize = adSize != null ? new AdSize(adSize.width, adSize.height) : AdSize.BANNER_HEIGHT_50;
                provider = new FacebookBannerProvider(context, adProviderString, adUnitId, facebookAdSize);
            }
            break;
            case "RewardedVideo":
                provider = new FacebookRewardedVideoProvider(context, adProviderString, adUnitId);
                break;
        }

        return provider;
    }
}
