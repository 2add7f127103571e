/*
 * Loads an AdMob native or banner ad in a MoPub native slot, configured by the server parameters
 * that MoPub passes in. loadNativeAd turns the parameters into a ServerConfig, applies a minimum
 * version gate and builds one provider from adUnitId and providerType. It then wraps the provider
 * in a NativeAdManager together with the request adapter pair that the registry returns. Once an
 * ad has loaded, createAdView asks the manager for the loaded provider and builds its view.
 * onAdShown sends a single impression through presenter for banner providers, and updatePresenter
 * lets an outer event push its presenter config into this one.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;

import lib.common.base.Logger;
import lib.common.base.ad.AdAdapterRegistry;
import lib.common.base.ad.adapter.AdAdapterConfig;
import lib.common.base.ad.adapter.AdRequestAdapter;
import lib.common.base.ad.config.AdPresenterConfig;
import lib.common.base.ad.config.AdProviderConfig;
import lib.common.base.ad.mopub.event.NativeAdListener;
import lib.common.base.ad.mopub.event.NativeAdPresenter;
import lib.common.base.ad.mopub.provider.MopubNativeAdProvider;
import lib.common.base.ad.network.admob.AdmobBannerProvider;
import lib.common.base.ad.network.admob.AdmobNativeProvider;
import lib.common.base.ad.presenter.AdFormat;
import lib.common.base.ad.presenter.NativeAdManager;
import lib.common.base.ad.presenter.listener.NativeAdPresenterListener;
import lib.common.base.ad.provider.AdProvider;
import lib.common.base.ad.provider.BannerAdProvider;
import lib.common.base.ad.provider.BaseAdProvider;
import lib.common.base.ad.provider.NativeAdProvider;
import lib.common.base.ad.provider.model.NativeAdData;
import lib.common.base.remoteconfig.ServerConfig;
import lib.common.base.remoteconfig.ServerConfigManager;
import lib.common.base.util.AppVersionUtil;
import lib.common.base.util.AppVersionUtil.AppVersionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoPub custom event that serves AdMob native or banner ads, chosen by the server params, as a native ad.
 */
public class MixNativeCustomEvent extends CustomEventNative {

    public static final Logger logger = Logger.create("MixNativeCustomEvent");

    /**
     * Stored during loading and reused by release in onInvalidate.
     */
    public Context context;
    public NativeAdManager adManager;
    public NativeAdPresenterListener adListener;

    /**
     * Set only after a provider exists, and read by onAdShown to decide whether to send an
     * impression.
     */
    public boolean isBannerProvider;
    /**
     * Used only after a null check, in onAdShown and in onInvalidate.
     */
    public NativeAdPresenter presenter;
    /**
     * Limits the impression to one per event instance, even when onAdShown fires several times.
     */
    public boolean impressionSent = false;

    @Override
    public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> map, Map<String, String> params) {
        this.context = context;

        // Server parameters are turned into JSON for ServerConfigManager, and a key that put
        // rejects is logged and skipped.
        JSONObject jsonObject =new JSONObject();
        for(String key : params.keySet()) {
            try {
                jsonObject.put(key, params.get(key));
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        logger.debug("server params:" + jsonObject.toString());
        ServerConfig config =  ServerConfigManager.getInstance().parse(jsonObject);

        // A value of 0 or a missing value disables the gate; for example, versionCode 118 against
        // a minimum of 120 reports UNSPECIFIED and stops the load.
        long minVersionCode = config.getLong("minVersionCode", 0);
        if(minVersionCode > 0) {
            AppVersionInfo appVersionInfo = AppVersionUtil.getAppVersionInfo(context,
                    context.getPackageName());
            if(appVersionInfo == null) {
                logger.error("Version code is null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
            if(appVersionInfo != null && appVersionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. Current Version Code: "
                        + appVersionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Create ad provider
        BaseAdProvider provider = null;

        String adUnitId = config.reader.getString(config.json, "adUnitId", null);
        logger.debug("AdUnitId: " + adUnitId);

        // Without an adUnitId, or with an empty or unsupported providerType, provider stays null
        // and the load fails below.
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
                // "300,250" becomes AdSize(300, 250); a single part, or a part that isn't a
                // number, leaves admobAdSize null, and the medium rectangle is used instead.
                String adSizeStr = config.reader.getString(config.json, "adSize", null);
                AdSize admobAdSize = null;
                if(!TextUtils.isEmpty(adSizeStr)) {
                    String[] strings = adSizeStr.split(",");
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
            } else {
                logger.error("Unsupported provider type:" + providerType);
            }
        }

        if(provider == null) {
            logger.error("Failed to create AdProvider");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            return;
        }

        // The provider's class decides this flag, not the providerType string.
        isBannerProvider = provider instanceof BannerAdProvider;

        // Create presenter config
        String adPresenterStr = config.reader.getString(config.json, "adPresenterStr", "NB_MopubMix");
        AdPresenterConfig presenterConfig = new AdPresenterConfig(adPresenterStr, AdFormat.NativeAndBanner);
        // The pair carries the request adapter in first and its config in second, cast to the
        // types the manager constructor takes.
        Pair pair = AdAdapterRegistry.getInstance().getAdapterPair(context, presenterConfig);

        adManager = new NativeAdManager(context, presenterConfig, new AdProvider[]{provider},
                (AdRequestAdapter) pair.first, (AdAdapterConfig) pair.second);
        // Preload and the listener are set before load, so results produced by load go to MoPub's
        // listener.
        adManager.preload = true;
        adListener = new NativeAdListener(this, customEventNativeListener);
        adManager.adListener = adListener;
        adManager.load(context);

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }


    /**
     * Returns null when no manager exists, when no provider is loaded, when native data is missing
     * or when the provider type is unsupported, so callers must handle null.
     */
    public View createAdView(Context context, ViewGroup parent) {
        NativeAdManager manager = adManager;
        View view = null;
        if(manager == null) {
            return null;
        }
        AdProvider loadedProvider = manager.getLoadedProvider();
        if(loadedProvider == null) {
            NativeAdManager.logger.error("No ad provider is loaded, return null as AdView");
        } else if(loadedProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) loadedProvider;
            AdPresenterConfig presenterConfig = manager.presenterConfig;
            // Pass the presenter config on to a nested mix custom event
            if(presenterConfig.forwardToMixEvent && nativeAdProvider instanceof MopubNativeAdProvider) {
                MixNativeCustomEvent event = ((MopubNativeAdProvider) nativeAdProvider).mixNativeCustomEvent;
                if(event != null) {
                    // updateConfig runs only when the presenter names differ.
                    event.updatePresenter(context, presenterConfig);
                }
            }
            // The renderer is given this provider's config before it is prepared and bound.
            manager.nativeAdRenderer.providerConfig = nativeAdProvider.providerConfig;
            // A provider that draws its own view gets null in place of a rendered template.
            if(nativeAdProvider.rendersOwnView()) {
                view = nativeAdProvider.getAdView(context, null);
            } else {
                NativeAdData nativeAdData = nativeAdProvider.getNativeAdData();
                if(nativeAdData == null) {
                    NativeAdManager.logger.error("Native ad data is null, return null as AdView");
                } else {
                    // prepare with the parent has to run before bindData, and getAdView then
                    // receives the view the renderer has filled.
                    manager.nativeAdRenderer.prepare(context, parent);
                    manager.nativeAdRenderer.bindData(context, nativeAdData);
                    view = nativeAdProvider.getAdView(context, manager.nativeAdRenderer.getView());
                }
            }
        } else if(loadedProvider instanceof BannerAdProvider) {
            // A banner provider supplies its finished view directly, without the renderer.
            view = ((BannerAdProvider) loadedProvider).getAdView();
        } else {
            NativeAdManager.logger.error("Unsupported ad provider, return null as AdView. Ad Provider: " + loadedProvider);
        }
        return view;
    }

    @Override
    public void onInvalidate() {
        // Clears the listener, releases the manager and destroys the presenter when each exists.
        adListener = null;
        if(adManager != null) {
            adManager.release(context);
        }
        if(presenter != null) {
            presenter.destroy();
        }
    }

    public void onAdShown() {
        logger.debug("onAdShown");
        MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
        // An impression is sent only for a banner provider with a presenter set, and only once.
        if(isBannerProvider && presenter != null && !impressionSent) {
            logger.debug("sendAdImpression");
            presenter.sendImpression();
            impressionSent = true;
        }
    }

    public void updatePresenter(Context context, AdPresenterConfig adPresenterConfig) {
        // adManager is used here without a null check, so this must be called only after a manager
        // exists; equal names leave the current config in place.
        if(!adManager.presenterConfig.name.equals(adPresenterConfig.name)) {
            adManager.updateConfig(context, adPresenterConfig);
        }
    }
}
