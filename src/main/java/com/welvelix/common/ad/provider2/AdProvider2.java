/*
 * Shared load flow for providers that fetch an ad and may reuse a cached one. showAd refuses to
 * start when the provider is destroyed or when a load or preload is already running. Otherwise it
 * marks loading and calls requestAd, which either replays a still-valid cached fetch or releases
 * it and calls the subclass fetch. Subclasses report outcomes through onFetchSucceeded and
 * onFetchFailed, which clear the flags and notify loadCallback for preloads. The timeout path ends
 * in onRequestTimeout.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;
import android.os.Handler;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdEventListener;
import com.welvelix.common.ad.listeners.AdLoadedListener;
import com.welvelix.common.ad.provider_callbacks.ProviderCallback;

public abstract class AdProvider2<Callback extends AdLoadedListener
        , EventReporter extends ProviderCallback> extends BaseAdProvider<Callback, EventReporter> {

    public static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("371D0A08300612341A1F14301502260B3F1630111F030A1D"));

    /**
     * These flags mark which request is in flight. showAd refuses a new request while either is
     * set, and the outcome methods below clear them.
     */
    public boolean preloading = false;
    public boolean loading = false;
    /**
     * Validity period of a cached fetch in milliseconds. NativeAdProvider falls back to
     * getDefaultTimeout when this is zero or less.
     */
    public long timeoutPeriod;
    /**
     * Receives preload results only: onAdLoaded on success, onAdError on failure or timeout.
     */
    public AdEventListener loadCallback;

    public AdProvider2(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

    public abstract void fetch();

    @Override
    public final void showAd(Context context) {

        if (destroyed) {
            logger.warn("Provider " + adEntity + " is destroyed, cancel load Ad");
            return;
        }

        // A second request while one is running fails at once through loadedAd instead of being
        // queued. The loading flag stays set for the request already running.
        if (loading) {
            logger.warn("Is already in loading, cancel loadAds");
            AdLoadedListener callback = loadedAd;
            if (callback != null) {
                callback.onAdFailedToLoad();
            }
            return;
        }

        if (preloading) {
            logger.warn("Is in preloading, cancel loadAds");
            AdLoadedListener callback = loadedAd;
            if (callback != null) {
                callback.onAdFailedToLoad();
            }
            return;
        }

        // Set before requestAd, so a fetch that completes synchronously can clear it again.
        loading = true;

        requestAd();
    }

    public final void requestAd() {

        // When the cache is still valid, notifyFetched is posted to a Handler bound to the calling
        // thread's Looper, so the caller sees the result after showAd returns. When the cache has
        // expired, release drops the old ad before a new fetch.
        if (isFetched()) {

            if (!isFetchExpired()) {
                //cache has not expire yet, go the next step and complete
                logger.debug("Already fetched, just onAdFetched");
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFetched();
                    }
                });
                return;

            } else {
                //cache has expire, need to fetch again
                logger.debug("Fetched data is timeout");

                release();
            }
        }

        logger.debug("No cache, do real fetch for " + (preloading ? "Preload" : "Load"));
        fetch();
    }

    public final boolean isReady() {
        // Ready means not destroyed and holding a fetch that has not expired; this check never
        // starts a request.
        if (destroyed) {
            return false;
        }

        if (isFetched()) {
            if (!isFetchExpired()) {
                return true;
            }
        }

        return false;
    }

    protected final void onFetchSucceeded() {
        // A preload finishes here with onAdLoaded and a "preloaded" event, and loading is cleared
        // in either case. The load listener is not called here, because NativeAdProvider delivers
        // to it before reaching this method.
        if (preloading) {
            preloading = false;

            AdEventListener callback = loadCallback;
            if (callback != null) {
                callback.onAdLoaded();
            }

            trackEvent("preloaded");
        }

        if (loading) {
            loading = false;
        }
    }

    protected final void onFetchFailed() {
        if (preloading) {
            preloading = false;

            AdEventListener callback = loadCallback;
            if (callback != null) {
                callback.onAdError();
            }
        }

        if (loading) {
            loading = false;
        }
    }

    @Override
    protected final void onRequestTimeout() {
        // If both flags are set, the preload branch wins. Each branch notifies its own listener
        // before clearing its flag.
        if (preloading) {
            if (loadCallback != null) {
                loadCallback.onAdError();
            }

            preloading = false;
        } else if (loading) {
            AdLoadedListener callback = loadedAd;
            if (callback != null) {
                callback.onAdFailedToLoad();
            }

            loading = false;
        } else {
            logger.error("Supposed not to be here");
        }
    }

    @Override
    public void destroy(Context context) {
        // release runs before the base destroy so that the subclass drops its ad first.
        release();

        super.destroy(context);
    }

    protected abstract void release();

    protected abstract boolean isFetched();

    protected abstract boolean isFetchExpired();

    protected abstract void notifyFetched();
}
