/*
 * Wraps a Facebook rewarded video. showAd discards any previous ad, creates a new one for the
 * given context and unit id, attaches a listener, starts the load and reports onAdRequested.
 * preload shows the video only once it is loaded. The listener forwards completion, errors, loads,
 * clicks (as the opened event) and closes to eventListener.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.RewardedVideoAdProvider;

public final class FacebookRewardedVideoProvider extends RewardedVideoAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("210E0C013D08190C3D0A133E1512020B390D3B0219260B3F1630111F030A1D"));

    private RewardedVideoAdListener listener;

    private String adUnitId;
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedVideoProvider(Context context, AdProviderString adEntity, String adUnitId) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
    }


    @Override
    public void showAd(Context context) {
        // The old ad's listener is cleared before it is destroyed, so its late callbacks cannot
        // reach eventListener.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setAdListener(null);
            rewardedVideoAd.destroy();
        }
        // The ad is built with the context argument, not with the stored this.context.
        rewardedVideoAd = new RewardedVideoAd(context, adUnitId);

        listener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                LOGGER.debug("onRewardedVideoCompleted.");
                // Completion is the only callback that reaches onAdCompleted.
                eventListener.onAdCompleted();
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
                LOGGER.debug("onRewardedVideoAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported as the opened event.
                LOGGER.debug("onRewardedVideoAdOpened. Ad Click.");
                eventListener.onAdOpenedEvent();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LOGGER.debug("onLoggingImpression. ");
            }

            @Override
            public void onRewardedVideoClosed() {
                LOGGER.debug("onRewardedVideoAdClosed.");
                eventListener.onAdClosedEvent();
            }


        };

        rewardedVideoAd.setAdListener(listener);

        rewardedVideoAd.loadAd();

        eventListener.onAdRequested();

    }

    @Override
    public long getTimeout() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }

    @Override
    public void preload(Context context) {
        // Before showAd runs the ad is null, so nothing is shown; an ad that has not finished
        // loading is not shown either.
        if (rewardedVideoAd == null) {
            LOGGER.error("mRewardedVideoAd is null");
            return;
        }

        if (!rewardedVideoAd.isAdLoaded()) {
            LOGGER.error("RewardedVideoAd not loaded. Failed to show.");
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    public boolean isLoaded2() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        // The ad is nulled after it is destroyed, so isLoaded2 returns false afterwards.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        listener = null;
        super.destroy(context);
    }

}
