/*
 * Loads an AdMob publisher interstitial and shows it on demand, relaying SDK callbacks to the
 * inherited eventListener. Here showAd starts the load and preload displays the ad, so preload
 * does nothing until a load started by showAd has finished. isLoaded2 reports the same readiness
 * that preload checks. A loaded ad is treated as valid for one hour through getTimeout.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.InterstitialAdProvider;

public final class AdMobInterstitialProvider extends InterstitialAdProvider {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B020B3D2E18130A1D172B0E020E0E03253B3704081906003A15"));

    private AdListener adListener;
    private String adUnitId;
    /**
     * Rebuilt on each showAd; null before the first call and after destroy.
     */
    private PublisherInterstitialAd interstitialAd;

    public AdMobInterstitialProvider(Context context, AdProviderString adEntity, String adUnitId) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void showAd(Context context) {
        try {
            // Any exception while building or loading is caught below and reported as a load
            // failure.
            interstitialAd = new PublisherInterstitialAd(this.context);
            interstitialAd.setAdUnitId(adUnitId);

            adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    logger.debug("==> onAdLoaded, " + adEntity);
                    eventListener.onAdLoaded();
                }

                // Impressions and openings are only logged; nothing is forwarded for them.
                @Override
                public void onAdImpression() {
                    logger.debug("==> onAdImpression, " + adEntity);
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the app is the signal treated as a click, and it is forwarded as
                    // onAdOpenedEvent.
                    logger.debug("==> onAdLeftApplication " + adEntity + " and it is clicked.");
                    eventListener.onAdOpenedEvent();
                }

                @Override
                public void onAdOpened() {
                    logger.debug("==> onAdOpened " + adEntity);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    logger.debug("==> onAdFailedToLoad " + adEntity + ", errorCode:" + errorCode);
                    // For example, code 2 becomes "Error code: 2".
                    eventListener.onAdFailed("Error code: " + errorCode);
                }

                @Override
                public void onAdClosed() {
                    logger.debug(adEntity + " onAdClosed");
                    eventListener.onAdClosedEvent();
                }
            };

            interstitialAd.setAdListener(adListener);

            PublisherAdRequest request = new PublisherAdRequest.Builder()
                    .build();

            interstitialAd.loadAd(request);
            // This is reached only when loadAd returns without throwing, so a request that throws
            // is never recorded as requested.
            eventListener.onAdRequested();
        } catch (Exception e) {
            logger.error(e);
            eventListener.onAdFailed("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public final long getTimeout() {
        // 3600 * 1000 ms = 3,600,000 ms, which is one hour.
        return 3600 * 1000;
    }

    @Override
    public final void preload(Context context) {
        // The ad is shown only when the last load has finished. Otherwise the method only logs and
        // sends no callback to eventListener.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return;
            }
        }

        logger.debug("InterstitialAd is not loaded, cancel showing");
    }

    @Override
    public final boolean isLoaded2() {
        // False before the first showAd, after destroy, and while a load is still pending.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public final void destroy(Context context) {
        if (interstitialAd != null) {
            // The listener is detached before the reference is dropped, so a pending load cannot
            // call into a destroyed provider.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        adListener = null;
        super.destroy(context);
    }
}
