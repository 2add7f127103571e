/*
 * Base for banner providers: events reported to eventListener drive the 10-second timeout from
 * BaseAdProvider, record analytics and forward results to the AdShowListener set through
 * setLoadedAd. After a timeout fires, later click, load and failure events are dropped.
 * onAdRequested is the only handler that ignores timedOut, and its startTimeoutTimer call clears
 * the flag again.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdShowListener;
import com.welvelix.common.ad.provider_callbacks.ClickProviderCallback;

public abstract class BannerAdProvider extends BaseAdProvider<AdShowListener, ClickProviderCallback> {
    private final static ThLogger LOG2 = ThLogger.getLogger(ThLogger.decodeString("250E010A3A1537033F1D0B290E12021D"));
    protected ClickProviderCallback eventListener = new BannerEventListener();
    /**
     * Set in onAdRequested from elapsedRealtime; zero before the first request, which skips
     * load-time reporting.
     */
    private long requestStartTime;

    public BannerAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

    @Override
    public String isLoading() {
        return "Banner";
    }

    /**
     * Read both when a load completes, to judge fill, and when the presenter shows the banner.
     */
    public abstract View getBannerView();

    public static void getLoadedProvider() {

    }

    public abstract boolean loadReadyProvider();

    public final class BannerEventListener implements ClickProviderCallback {

        @Override
        public final void onAdClickedEvent() {
            if (timedOut) {
                LOG2.debug("Request already timeout");
                return;
            }
            if (loadedAd != null) {
                BannerAdProvider.this.loadedAd.onAdShown();
            }
            trackEvent("click");
        }

        @Override
        public final void onAdFailed(String errorResponse) {
            if (timedOut) {
                LOG2.debug("Request already timeout");
                return;
            }
            // Cancelling first keeps the timeout runnable from reporting a second failure for the
            // same request.
            cancelTimeoutTimer();
            trackEvent("error");
            logAdEvent(errorResponse);
            if (loadedAd != null) {
                BannerAdProvider.this.loadedAd.onAdFailedToLoad();
            }
        }

        @Override
        public final void onAdLoaded() {
            if (timedOut) {
                LOG2.debug("Request already timeout");
                return;
            }
            cancelTimeoutTimer();
            trackEvent("loaded");
            // AdView并不是在onAdLoaded之前load好的，但可以用visibility判断是否有填充
            View adView = getBannerView();
            if (adView == null) {
                // With no banner view, "loaded" has been tracked but the listener hears neither
                // loaded nor failed.
                return;
            }
            // A GONE view counts as no fill: the listener gets a failure even though "loaded" was
            // already tracked.
            if (adView.getVisibility() == View.GONE) {
                LOG2.warn("AdView is invisible");
                if (loadedAd != null) {
                    loadedAd.onAdFailedToLoad();
                }
                return;
            }

            // Reported only after onAdRequested set a start time and for a positive elapsed time;
            // a request at 5000 ms and a load at 7500 ms give 2500, bucketed as "2 ~ 3".
            if (requestStartTime > 0) {
                long loadTime = SystemClock.elapsedRealtime() - requestStartTime;
                if (loadTime > 0) {
                    reportLoadTime(loadTime);
                }
            }
            if (loadedAd != null) {
                // A successful fill is delivered through onAdClosed.
                BannerAdProvider.this.loadedAd.onAdClosed();
            }
        }

        @Override
        public final void onAdRequested() {
            // startTimeoutTimer also clears timedOut, which re-enables the other handlers for this
            // request.
            requestStartTime = SystemClock.elapsedRealtime();
            startTimeoutTimer();
            trackEvent("request_for_load");
        }

    }
}
