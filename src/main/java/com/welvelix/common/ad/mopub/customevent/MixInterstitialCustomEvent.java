/*
 * Loads and shows an AdMob ad in a MoPub interstitial slot, configured entirely by the server
 * parameters that MoPub passes in. loadInterstitial turns those parameters into a ServerConfig and
 * fails the request when the app's version code is below minVersionCode. It then builds one AdMob
 * provider from adUnitId and providerType and wraps that provider in an InterstitialAdManager.
 * Load results reach MoPub through an InterstitialAdListener bound to MoPub's listener. The
 * context and manager stored here are reused by showInterstitial and onInvalidate, which skip the
 * manager while it is still null.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import lib.common.base.Logger;
import lib.common.base.ad.config.AdPresenterConfig;
import lib.common.base.ad.config.AdProviderConfig;
import lib.common.base.ad.mopub.event.InterstitialAdListener;
import lib.common.base.ad.network.admob.AdmobBannerProvider;
import lib.common.base.ad.network.admob.AdmobInterstitialProvider;
import lib.common.base.ad.network.admob.AdmobNativeProvider;
import lib.common.base.ad.presenter.AdFormat;
import lib.common.base.ad.presenter.InterstitialAdManager;
import lib.common.base.ad.presenter.listener.AdPresenterListener;
import lib.common.base.ad.provider.AdProvider;
import lib.common.base.ad.provider.BaseAdProvider;
import lib.common.base.remoteconfig.ServerConfig;
import lib.common.base.remoteconfig.ServerConfigManager;
import lib.common.base.util.AppVersionUtil;
import lib.common.base.util.AppVersionUtil.AppVersionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoPub custom event that serves AdMob ads, chosen by the server params, as an interstitial.
 */
public class MixInterstitialCustomEvent extends CustomEventInterstitial {

    public static final Logger logger = Logger.create("MixInterstitialCustomEvent");

    /**
     * Set from loadInterstitial and passed again to show and release.
     */
    public Context context;
    /**
     * Stays null until a provider has been created and wrapped, so both later callbacks check it
     * first.
     */
    public InterstitialAdManager adManager;
    public AdPresenterListener adListener;

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> map, Map<String, String> params) {
        this.context = context;

        // Every server parameter is copied into JSON so that ServerConfigManager can parse it; an
        // entry that put rejects is logged and dropped, and the remaining entries still load.
        JSONObject jsonObject =new JSONObject();
        for(String key : params.keySet()) {
            try {
                jsonObject.put(key, params.get(key));
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        logger.debug("server params:" + jsonObject.toString());
        ServerConfig config = ServerConfigManager.getInstance().parse(jsonObject);

        // A missing value or 0 turns the gate off; for example, minVersionCode 120 with an
        // installed versionCode of 118 fails the load, while 120 or above passes.
        long minVersionCode = config.getLong("minVersionCode", 0);
        if(minVersionCode > 0) {
            AppVersionInfo appVersionInfo = AppVersionUtil.getAppVersionInfo(context,
                    context.getPackageName());
            // When version info can't be read, the gate can't be checked, so the load fails
            // instead of passing.
            if(appVersionInfo == null) {
                logger.error("Version code is null");
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
            if(appVersionInfo != null && appVersionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. Current Version Code: "
                        + appVersionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Create ad provider
        BaseAdProvider provider = null;

        String adUnitId = config.reader.getString(config.json, "adUnitId", null);
        logger.debug("AdUnitId: " + adUnitId);

        // An empty adUnitId, an empty providerType or an unknown type all leave provider null, and
        // the check below then fails the load.
        if(TextUtils.isEmpty(adUnitId)) {
            logger.debug("AdUnitId is null");
        } else {
            String providerType = config.reader.getString(config.json, "providerType", null);
            logger.debug("ProviderType: " + providerType);

            if(TextUtils.isEmpty(providerType)) {
                logger.debug("ProviderType is null");
            } else if("Admob-Native".equals(providerType)) {
                provider = new AdmobNativeProvider(context,
                        new AdProviderConfig("Admob-Native", "Admob-Native-Mopub", config), adUnitId);
            } else if("Admob-Banner".equals(providerType)) {
                // adSize is written as "width,height"; "320, 50" is trimmed into AdSize(320, 50),
                // and any parts after the second are ignored.
                String adSizeStr = config.reader.getString(config.json, "adSize", null);
                AdSize admobAdSize = null;
                if(!TextUtils.isEmpty(adSizeStr)) {
                    String[] strings = adSizeStr.split(",");
                    // A single value such as "300" has no height, so the medium rectangle default
                    // below is used.
                    if(strings.length < 2) {
                        logger.warn("AdSize string is invalid:" + adSizeStr);
                    } else {
                        try {
                            int width = Integer.valueOf(strings[0].trim());
                            int height = Integer.valueOf(strings[1].trim());
                            admobAdSize = new AdSize(width, height);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }
                }
                if(admobAdSize == null) {
                    admobAdSize = AdSize.MEDIUM_RECTANGLE;
                }
                provider = new AdmobBannerProvider(context,
                        new AdProviderConfig("Admob-Banner", "Admob-Banner-Mopub", config), adUnitId, admobAdSize);
            } else if("Admob-Interstitial".equals(providerType)) {
                provider = new AdmobInterstitialProvider(context,
                        new AdProviderConfig("Admob-Interstitial", "Admob-Interstitial-Mopub", config), adUnitId);
            } else {
                logger.error("Unsupported provider type:" + providerType);
            }
        }

        // MoPub is told about the failure at once, so it still gets a result for this load.
        if(provider == null) {
            logger.error("Failed to create AdProvider");
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        // Create presenter config
        String adPresenterStr = config.reader.getString(config.json, "adPresenterStr", "I_MopubMix");
        AdPresenterConfig presenterConfig = new AdPresenterConfig(adPresenterStr, AdFormat.Interstitial);

        adManager = new InterstitialAdManager(context, presenterConfig, new AdProvider[]{provider});
        String nativeLayoutType = config.reader.getString(config.json, "nativeLayoutType", null);
        if(nativeLayoutType != null) {
            // "0" picks the layout from the aspect ratio of the native ad's media
            if (nativeLayoutType.equals("0")) {
                if(provider instanceof AdmobNativeProvider) {
                    UnifiedNativeAd nativeAd = ((AdmobNativeProvider)provider).nativeAd;
                    if(nativeAd != null) {
                        nativeAd.getMediaContent();
                        if(nativeAd.getMediaContent() != null) {
                            MediaContent mediaContent = nativeAd.getMediaContent();
                            // The ratio is width over height, so a value below 1 means portrait
                            // media: 9:16 gives 0.5625 and layout "2", while 16:9 gives about 1.78
                            // and layout "1".
                            if(mediaContent.getAspectRatio() < 1) {
                                logger.debug("width > heigth, use fullscreen style");
                                nativeLayoutType = "2";
                            } else {
                                logger.debug("width > heigth, use card style");
                                nativeLayoutType = "1";
                            }
                        } else {
                            // A missing media content, a missing native ad or a provider that
                            // isn't native all fall back to layout "1".
                            nativeLayoutType = "1";
                        }
                    } else {
                        nativeLayoutType = "1";
                    }
                } else {
                    nativeLayoutType = "1";
                }
            }
        } else {
            // A missing nativeLayoutType also means "1"; any value other than "0", such as "2", is
            // passed through unchanged.
            nativeLayoutType = "1";
        }
        // Layout, preload and the listener are all set before load, so callbacks during loading
        // already see them.
        adManager.nativeLayoutType = nativeLayoutType;
        adManager.preload = true;
        // Forwards manager callbacks for this event to MoPub's listener.
        adListener = new InterstitialAdListener(this, customEventInterstitialListener);
        adManager.adListener = adListener;
        adManager.load(context);
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    /**
     * MoPub calls this when the ad is discarded; the listener is cleared first and the manager is
     * then released with the context from loading.
     */
    @Override
    public void onInvalidate() {
        adListener = null;
        if(adManager != null) {
            adManager.release(context);
        }
    }

    @Override
    public void showInterstitial() {
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_ATTEMPTED);
        if(adManager != null) {
            // Shows with the context stored at load time, not a fresh one.
            adManager.show(context);
        }
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
    }
}
