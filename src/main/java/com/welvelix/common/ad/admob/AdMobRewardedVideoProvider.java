/*
 * Loads and shows an AdMob rewarded video. showAd fetches the SDK's rewarded video instance for
 * the given context, installs a fresh listener, starts a load for the stored unit id and reports
 * onAdRequested. preload later shows the video, but only once the instance reports it is loaded.
 * The loaded, closed, left-application and failed callbacks are relayed to the inherited
 * eventListener, while the opened, started, completed and rewarded callbacks are only logged.
 * isLoaded2 reports whether a video is ready, and destroy releases the instance through the SDK.
 */
package com.welvelix.common.ad.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdLoadedListener;
import com.welvelix.common.ad.provider2.RewardedVideoAdProvider;

public final class AdMobRewardedVideoProvider extends RewardedVideoAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("260B020B3D3513100E1D003A03200E0B0A0B1E03261500190D3B0204"));

    private String adUnitId;
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedListener;

    public AdMobRewardedVideoProvider(Context context, AdProviderString adEntity, String adUnitId) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void showAd(Context context) {
        // A context that is not an Activity is only logged as an error; the load still goes ahead
        // with that context.
        if (!(context instanceof Activity)) {
            LOGGER.error(" It's important to use an Activity context instead of an Application " +
                    "context when calling MobileAds.getRewardedVideoAdInstance(). If your ad placement is " +
                    "configured for medation, this context is passed to mediation adapters, and several " +
                    "adapters require an Activity context to load ads.");
        }

        // The instance is fetched again on every showAd call, and the listener built below is
        // attached to whichever instance is returned.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        rewardedListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                LOGGER.debug("==> onRewardedVideoAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LOGGER.debug("==> onRewardedVideoAdOpened. ");
            }

            @Override
            public void onRewardedVideoStarted() {
                LOGGER.debug("==> onRewardedVideoStarted.");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LOGGER.debug("==> onRewardedVideoAdClosed.");
                eventListener.onAdClosedEvent();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LOGGER.debug("==> onRewarded. " + (rewardItem == null ? "RewardItem is null" : ("Type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount())));
                AdLoadedListener adLoadedListener = loadedAd;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application is reported as the opened event, because the log text
                // ties this callback to a click.
                LOGGER.debug("==> onRewardedVideoAdLeftApplication. It is when ad clicked.");
                eventListener.onAdOpenedEvent();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                LOGGER.debug("==> onRewardedVideoAdFailedToLoad. ErrorCode: " + i);
                // The integer error code reaches eventListener only as text, for example
                // "ErrorCode: 3".
                eventListener.onAdFailed("ErrorCode: " + i);
            }

            @Override
            public void onRewardedVideoCompleted() {
                LOGGER.debug("==> onRewardedVideoCompleted");
            }
        };

        rewardedVideoAd.setRewardedVideoAdListener(rewardedListener);

        final AdRequest adRequest = new AdRequest.Builder().build();

        rewardedVideoAd.loadAd(adUnitId, adRequest);

        eventListener.onAdRequested();
    }

    @Override
    public void preload(Context context) {
        // Before the first showAd call the field is still null, so nothing is shown; the loaded
        // check that follows also refuses to show a video that has not finished loading.
        if (rewardedVideoAd == null) {
            LOGGER.error("mRewardedVideoAd is null");
            return;
        }

        if (!rewardedVideoAd.isLoaded()) {
            LOGGER.error("RewardedVideoAd not loaded. Failed to show.");
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    public boolean isLoaded2() {
        // This is false until showAd has created the instance and the SDK reports that it is
        // loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public long getTimeout() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }

    @Override
    public void destroy(Context context) {
        // The SDK instance is destroyed with the context passed to destroy, which need not be the
        // one used in showAd.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }

        rewardedListener = null;

        super.destroy(context);
    }
}
