/*
 * Builds AdMob ad providers under the vendor name "Admob" given to the AdProviderFactory2
 * superclass. initVendor reads the vendor's init string from the AdConfigManager data provider and
 * passes it to MobileAds.initialize. createPresenter looks up the unit id and size for a placement
 * and provider string, then picks a provider class by the provider string's placementId.
 * AdConfigManager must have its data provider set before either method runs, or the initialization
 * check throws IllegalStateException.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.admob.AdMobBannerProvider;
import com.welvelix.common.ad.admob.AdMobInterstitialProvider;
import com.welvelix.common.ad.admob.AdMobNativeExpressProvider;
import com.welvelix.common.ad.admob.AdMobNativeProvider;
import com.welvelix.common.ad.admob.AdMobRewardedVideoProvider;
import com.welvelix.common.ad.config.AdBannerSize;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.BaseAdProvider;

public final class AdmobProviderFactory extends AdProviderFactory2 {
    private static final ThLogger logger = ThLogger.getLogger("AdmobAdProviderFactory");

    public AdmobProviderFactory() {
        super("Admob");
    }

    @Override
    public final boolean initVendor(Context context) {
        final AdConfigManager settings = AdConfigManager.getInstance();
        // The check comes first because dataProvider is read directly instead of through a checked
        // forwarding method.
        settings.checkInitialized();
        final String adInitInfo = settings.dataProvider.getVendorConfig("Admob");
        // An empty init string counts as success: SDK initialization is skipped instead of failing
        // the vendor.
        if (TextUtils.isEmpty(adInitInfo)) {
            logger.warn("AdInitInfo is null. But it seems that the init is not MUST. So return true. Vendor Name: Admob");
            return true;
        }
        MobileAds.initialize(context, adInitInfo);
        return true;
    }

    @Override
    public final AdProvider createPresenter(Context context, String placement, AdProviderString adProviderString) {
        final AdConfigManager manager = AdConfigManager.getInstance();
        // Without a unit id no provider can be built, so null is returned before the size is
        // fetched.
        final String adUnitId = manager.getAdUnitId(placement, adProviderString);
        if (TextUtils.isEmpty(adUnitId)) {
            logger.error("Cannot get adUnitId by " + placement + "_" + adProviderString.rawString);
            return null;
        } else {
            logger.debug("get adUnitId:" + adUnitId + " for " + placement + "_" + adProviderString.rawString);
        }
        // Only the Banner and NativeBanner cases use the size, and a null size leaves both without
        // a provider.
        final AdBannerSize adSize = manager.getAdSize(placement, adProviderString);
        BaseAdProvider provider = null;
        // A placementId outside these five cases leaves provider null, and null is returned.
        switch (adProviderString.placementId) {
            case "Interstitial":
                provider = new AdMobInterstitialProvider(context, adProviderString, adUnitId);
                break;
            case "Native":
                if (TextUtils.isEmpty(adUnitId)) {
                    logger.error("adUnitId is empty");
                } else {
                    provider = new AdMobNativeProvider(context, adProviderString, adUnitId);
                }
                break;
            case "RewardedVideo":
                provider = new AdMobRewardedVideoProvider(context, adProviderString, adUnitId);
                break;
            case "NativeBanner": {
                if (TextUtils.isEmpty(adUnitId)) {
                    logger.error("adUnitId is empty");
                } else if (adSize == null) {
                    logger.error("adSize is null");
                } else {
                    // The configured width and height go straight into AdMob's AdSize; 320 and 50
                    // give a 320 by 50 dp slot.
                    AdSize admobAdSize = new AdSize(adSize.width, adSize.height);
                    provider = new AdMobNativeExpressProvider(context, adProviderString, adUnitId, admobAdSize);
                }
            }
            break;
            case "Banner":
                if (TextUtils.isEmpty(adUnitId)) {
                    logger.error("adUnitId is empty");
                } else if (adSize == null) {
                    logger.error("adSize is null");
                } else {
                    AdSize admobAdSize = new AdSize(adSize.width, adSize.height);
                    provider = new AdMobBannerProvider(context, adProviderString, adUnitId, admobAdSize);
                }
                break;
        }

        return provider;
    }
}
