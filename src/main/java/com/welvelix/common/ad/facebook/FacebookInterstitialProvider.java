/*
 * Wraps a Facebook interstitial ad. showAd discards any previous ad, creates a new one from the
 * stored unit id, attaches a listener, starts the load and reports onAdRequested. preload displays
 * the ad, and isLoaded2 reports whether it has loaded. The listener maps a dismissal to the closed
 * event, a click to the opened event, and forwards errors and loads to eventListener.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.InterstitialAdProvider;

public final class FacebookInterstitialProvider extends InterstitialAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger("FacebookInterstitialAdProvider");

    private String adUnitId;
    private InterstitialAd interstitialAd;
    private InterstitialAdListener listener;

    public FacebookInterstitialProvider(Context context, AdProviderString adEntity, String adUnitId) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void preload(Context context) {
        // Only a null ad is skipped here; show is called without checking whether the ad has
        // loaded.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean isLoaded2() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public long getTimeout() {
        // 3,600,000 ms is 60 minutes.
        return 3600000L;
    }

    @Override
    public void showAd(Context context) {
        // The old ad's listener is cleared before it is destroyed, so its late callbacks cannot
        // reach eventListener.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }

        interstitialAd = new InterstitialAd(this.context, adUnitId);

        listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LOGGER.debug("==> onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LOGGER.debug("==> onInterstitialDismissed");
                eventListener.onAdClosedEvent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // When adError is null, errorMsg stays null and onAdFailed receives null.
                String errorMsg = null;
                if (adError != null) {
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                }

                LOGGER.error("==> onError, Error Msg: " + errorMsg);
                eventListener.onAdFailed(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LOGGER.debug("==> onAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported as the opened event.
                LOGGER.verbose("==> onAdClicked");
                eventListener.onAdOpenedEvent();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LOGGER.verbose("==> onLoggingImpression");
            }
        };

        interstitialAd.setAdListener(listener);

        interstitialAd.loadAd();

        eventListener.onAdRequested();


    }

    @Override
    public void destroy(Context context) {
        // The ad is nulled after it is destroyed, so isLoaded2 returns false and preload does
        // nothing afterwards.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }

        listener = null;
        super.destroy(context);
    }

}
