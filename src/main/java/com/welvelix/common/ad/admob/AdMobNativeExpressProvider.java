/*
 * Wraps an AdMob native express view as a banner provider: each showAd call tears down any
 * previous view, builds a new one from the stored unit id and size, attaches a listener that
 * relays opened, loaded and failed callbacks to the inherited eventListener, and then starts a
 * load. getBannerView returns whatever view the latest showAd built. It is therefore null before
 * the first showAd call and after destroy, and a new view object replaces the old one on every
 * reload.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.BannerAdProvider;

public final class AdMobNativeExpressProvider extends BannerAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("260B020B3D2917130619011D0618090A1D253B14261500190D3B0204"));

    private String adUnitId;
    private AdSize adSize;

    private NativeExpressAdView nativeAdView;

    public AdMobNativeExpressProvider(Context context, AdProviderString adEntity, String adUnitId, AdSize adSize) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public View getBannerView() {
        return nativeAdView;
    }

    @Override
    public boolean loadReadyProvider() {
        return false;
    }

    @Override
    public void showAd(Context context) {
        // A destroyed provider never builds a new view; the call only logs a warning and returns.
        if (destroyed) {
            LOGGER.warn("Provider is destroyed, loadAd:" + adEntity);
            return;
        }

        LOGGER.debug("loadAds");

        // The listener is detached before the old view is destroyed, so late callbacks from the
        // discarded view cannot reach eventListener.
        if (nativeAdView != null) {
            nativeAdView.setAdListener(null);
            nativeAdView.destroy();
        }

        nativeAdView = new NativeExpressAdView(this.context);

        nativeAdView.setAdUnitId(adUnitId);

        nativeAdView.setAdSize(adSize);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                // The opened callback is reported to eventListener as a click event.
                LOGGER.debug("onAdOpened");
                eventListener.onAdClickedEvent();
            }

            @Override
            public void onAdLoaded() {
                LOGGER.debug("onAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LOGGER.warn("Failed to load Admob ads, errorCode:" + errorCode);
                eventListener.onAdFailed("ErrorCode: " + errorCode);
            }
        };

        nativeAdView.setAdListener(adListener);


        // onAdRequested is reported only if loadAd returns without throwing; an exception is
        // reported instead as a failure that carries its message.
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();

            nativeAdView.loadAd(adRequest);

            eventListener.onAdRequested();
        } catch (Exception e) {
            LOGGER.error(e);
            eventListener.onAdFailed("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        // The listener is detached and the view destroyed and nulled before the base destroy runs,
        // so getBannerView returns null afterwards.
        if (nativeAdView != null) {
            nativeAdView.setAdListener(null);
            nativeAdView.destroy();
            nativeAdView = null;
        }
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String isLoading() {
        return "NativeBanner";
    }
}
