/*
 * Wraps a Facebook banner AdView as a banner provider. Each showAd call discards any previous
 * view, builds a new one from the stored unit id and size, and attaches a listener that forwards
 * errors, loads and clicks to the inherited eventListener. It then starts the load. getBannerView
 * returns the latest view, and destroy detaches and frees it.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.BannerAdProvider;

public final class FacebookBannerProvider extends BannerAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("210E0C013D08190C2D0E0A310204260B3F1630111F030A1D"));

    private String adUnitId;
    private AdView adView;
    private AdSize adSize;
    private AdListener adListener;

    public FacebookBannerProvider(Context context, AdProviderString adEntity, String adUnitId, AdSize adSize) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public View getBannerView() {
        return adView;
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

        if (adView != null) {
            adView.setAdListener(null);

            // The destroy call is guarded so that an exception from the old view is only logged
            // and the new view is still built.
            try {
                adView.destroy();
            } catch (Exception e) {
                LOGGER.warn("destroy AdView throw exception", e);
            }
        }

        // The view is built with the stored context, not with the context argument.
        adView = new AdView(this.context, adUnitId, adSize);

        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // When adError is null, errorMsg stays null and onAdFailed receives null.
                String errorMsg = null;
                if (adError != null) {
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                }
                LOGGER.debug("Failed to load Admob banner, " + errorMsg);
                eventListener.onAdFailed(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LOGGER.debug("onAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported to eventListener as a click event.
                LOGGER.debug("onAdOpened");
                eventListener.onAdClickedEvent();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LOGGER.debug("onLoggingImpression");
            }
        };

        adView.setAdListener(adListener);

        // If loadAd throws, onAdRequested is skipped and the failure goes to loadedAd when it is
        // set, not to eventListener.
        try {
            adView.loadAd();

            eventListener.onAdRequested();
        } catch (Exception e) {
            LOGGER.error(e);
            if (loadedAd != null) {
                loadedAd.onAdFailedToLoad();
            }
        }
    }

    @Override
    public void destroy(Context context) {
        // The listener is detached before the destroy call, and the view is nulled even if that
        // call throws, so getBannerView returns null afterwards.
        if (adView != null) {
            adView.setAdListener(null);

            try {
                adView.destroy();
            } catch (Exception e) {
                LOGGER.warn("destroy AdView throw exception", e);
            }

            adView = null;
        }
        adListener = null;
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
