/*
 * Native-ad version of AdProvider2 that records when an ad was fetched, decides when the cached ad
 * expires, and can preload the icon and cover images before a preload counts as done. Subclass SDK
 * callbacks go to eventListener, which handles timeout, timing and tracking, then calls
 * notifyFetched. notifyFetched feeds createAdData's result to adListener, which hands the data to
 * loadedAd during a load and, during a preload, starts the image downloads that checkAllFetched
 * waits for. Success or failure then flows into onFetchSucceeded or onFetchFailed.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.preload.AdResourceLoader;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.listeners.AdReadyChecker;
import com.welvelix.common.ad.listeners.NativeAdLoadListener;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;
import com.welvelix.common.ad.provider_callbacks.ImpressionProviderCallback;
import com.welvelix.common.ui.view.AspectRatioImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * 支持loadAd 和 preload的模式
 *
 * 实现类需要重写release 来销毁 实现类持有的广告对象
 */
public abstract class NativeAdProvider extends AdProvider2<NativeAdLoadListener, ImpressionProviderCallback> {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("290E1B0D290237033F1D0B290E12021D"));

    /**
     * Set by onAdRequested and subtracted from fetchTime to report the load time.
     */
    private long requestTime;
    /**
     * Whether an icon or cover download was started for the current preload; checkAllFetched waits
     * only for assets whose flag is set.
     */
    private boolean iconPreloading = false;
    private boolean coverPreloading = false;

    /**
     * Set when an ad loads and cleared by destroy; together with fetchTime it drives
     * isFetchExpired.
     */
    protected boolean fetched = false;
    private long fetchTime;

    public NativeAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

    /**
     * Preload image downloads start only when this is set.
     */
    public AdReadyChecker adStateTracker;

    /**
     * Runs the task immediately on the calling thread; nothing is posted.
     */
    public static void runNow(Runnable run)                         {
        run.run();
    }

    @Override
    public final String isLoading() {
        return "Native";
    }

    public abstract View createView(NativeAdViews adViews);

    protected abstract boolean isVideoAd();

    protected abstract String getCoverImageUrl();

    protected abstract long getDefaultTimeout();

    public NativeAdData adData;
    /**
     * AdMobNativeProvider passes this as its start-muted video option.
     */
    public boolean enabled = true;

    protected ImpressionProviderCallback eventListener = new NativeProviderEventListener();

    protected final class NativeProviderEventListener implements ImpressionProviderCallback {

        @Override
        public void onAdLoaded() {
            // Callbacks that arrive after the timeout fired are dropped, so a late result cannot
            // revive a request that has already been failed.
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            cancelTimeoutTimer();

            trackEvent("loaded");

            fetched = true;
            fetchTime = SystemClock.elapsedRealtime();
            // The load time is reported only when a request time was recorded and the interval is
            // positive. For example, a request at 1,000 ms and a load at 1,450 ms reports 450.
            if (requestTime > 0) {
                long loadTime = fetchTime - requestTime;

                if (loadTime > 0) {
                    reportLoadTime(loadTime);
                }

            }

            // notifyFetched passes the new data through adListener to the caller.
            notifyFetched();
        }

        @Override
        public void onAdClicked() {
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            trackEvent("click");

            // adListener is read once into a local because destroy can set it to null.
            NativeAdCallback adCallback = adListener;
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onAdRequested() {
            requestTime = SystemClock.elapsedRealtime();
            // Each request restarts the timer, and the event name records whether it was a
            // preload.
            startTimeoutTimer();

            trackEvent(preloading ? "request_for_preload" : "request_for_load");
        }

        @Override
        public void onAdFailed(String errorMessage) {
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            // The failure still reaches adListener, which fails the load and clears the flags
            // through onFetchFailed.
            cancelTimeoutTimer();

            trackEvent("error");

            logAdEvent(errorMessage);

            NativeAdCallback adCallback = adListener;
            if (adCallback != null) {
                adCallback.onAdFailed();
            }
        }
    }

    protected interface NativeAdCallback {
        void onAdLoaded(NativeAdData data);
        void onAdFailed();
        void onAdClicked();
    }

    /**
     * Image types that finished preloading; checkAllFetched looks for AdIcon and AdCoverImage
     * here.
     */
    private Set<AdImageType> fetchedAssets = new HashSet<>();

    NativeAdCallback adListener = new NativeAdCallback() {

        @Override
        public void onAdLoaded(NativeAdData data) {
            // The data is stored and, during a load, delivered to loadedAd before any preload work
            // or flag clearing.
            adData = data;
            if (loading) {
                NativeAdLoadListener loadCb = loadedAd;
                if (loadCb != null) {
                    loadCb.onNativeAdLoaded(data);
                }
            }

            // Images are preloaded only during a preload with adStateTracker set. The cover is
            // preloaded only for a video ad with a cover URL, and the subclass sets both of those
            // in createAdData.
            if (preloading && adStateTracker != null) {
                if (data.iconUrl != null) {

                    AdImageType assetKey = AdImageType.AdIcon;
                    adStateTracker.isAdReady();
                    AdResourcePreloader.getInstance().loadAd(data.iconUrl, assetKey, new AdResourceLoader.AdLoadCallback() {
                        @Override
                        public void onFailed() {
                            logger.debug("AdIcon preload failed");
                            // A failed image ends the whole preload with onAdError through
                            // onFetchFailed.
                            onFetchFailed();
                            iconPreloading = false;
                        }

                        @Override
                        public void onLoaded(AdImageType adImageType) {
                            logger.debug("AdIcon preloaded");
                            fetchedAssets.add(adImageType);
                            // checkAllFetched runs before the flag is cleared, while the flag
                            // still marks this asset as expected and the set now holds it.
                            checkAllFetched();
                            iconPreloading = false;
                        }
                    });

                    // The flag is set after the download starts, so the checkAllFetched call at
                    // the end of this method waits for the icon.
                    iconPreloading = true;
                }

                String coverUrl = getCoverImageUrl();
                if (isVideoAd()) {
                    if (coverUrl != null) {

                        AdImageType assetKey = AdImageType.AdCoverImage;
                        adStateTracker.isAdReady();
                        AdResourcePreloader.getInstance().loadAd(coverUrl, assetKey, new AdResourceLoader.AdLoadCallback() {
                            @Override
                            public void onFailed() {
                                logger.debug("AdCover preload failed");
                                onFetchFailed();
                                coverPreloading = false;
                            }

                            @Override
                            public void onLoaded(AdImageType adImageType) {
                                logger.debug("AdCover preloaded");
                                fetchedAssets.add(adImageType);
                                checkAllFetched();
                                coverPreloading = false;
                            }
                        });

                        coverPreloading = true;
                    }
                }
            }

            // With no preload, or no download started, this completes the fetch at once. Otherwise
            // it waits for the asset callbacks above.
            checkAllFetched();
        }

        @Override
        public void onAdFailed() {
            // A load is failed through loadedAd first; onFetchFailed then clears the flags and
            // notifies loadCallback for a preload.
            if (loading) {
                NativeAdLoadListener loadCb = loadedAd;
                if (loadCb != null) {
                    loadCb.onAdFailedToLoad();
                }
            }

            onFetchFailed();
        }

        @Override
        public void onAdClicked() {
            // Clicks during a preload have no caller to notify and are dropped.
            if (preloading) {
                logger.warn("Ads is preloading, cancel click callback");
                return;
            }

            NativeAdLoadListener callback = loadedAd;
            if (callback != null) {
                callback.onAdClicked();
            }
        }
    };

    // Not preloading, or every preloaded asset has arrived
    private void checkAllFetched() {
        boolean allFetched = true;
        // For example, a preloading video ad with both downloads started stays incomplete until
        // both AdCoverImage and AdIcon are in fetchedAssets. A non-video ad ignores the cover.
        if (preloading) {
            if (isVideoAd() && coverPreloading) {
                adStateTracker.isAdReady();
                if (!fetchedAssets.contains(AdImageType.AdCoverImage)) {
                    allFetched = false;
                }
            }

            if (iconPreloading) {
                adStateTracker.isAdReady();
                if (!fetchedAssets.contains(AdImageType.AdIcon)) {
                    allFetched = false;
                }
            }
        }

        if (allFetched) {
            logger.debug("All is fetched");
            onFetchSucceeded();
        }
    }

    protected final ImageView bindCoverImage(ViewGroup coverContainer) {
        // Returns null without touching the container when the container is missing or there is no
        // cover URL.
        if (coverContainer == null) {
            return null;
        }

        String coverUrl = getCoverImageUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            logger.error("Cover image url is empty");
            return null;
        }

        // A 16:9 view that crops to fill replaces everything in the container, and
        // AdResourcePreloader loads the image into it.
        ImageView cover = new AspectRatioImageView(context);
        ((AspectRatioImageView) cover).ratioWidth = 16;
        ((AspectRatioImageView) cover).ratioHeight = 9;
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        coverContainer.removeAllViews();
        coverContainer.addView(cover, new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AdResourcePreloader.getInstance().loadImage(cover, coverUrl);

        return cover;
    }

    @Override
    protected final boolean isFetched() {
        return fetched;
    }

    @Override
    protected final boolean isFetchExpired() {
        if (!fetched) {
            return true;
        }

        //检查对象是否可用了
        if (fetchTime <= 0) {// fetchTime 都没有，肯定是无cache之说了
            return true;
        }

        //fetch超时
        long loadCost = SystemClock.elapsedRealtime() - fetchTime;
        long assetsValidPeriod = timeoutPeriod;
        if (assetsValidPeriod <= 0) {
            assetsValidPeriod = getDefaultTimeout();
            logger.debug("timeoutPeriod is 0, use the default value:" + assetsValidPeriod);
        }

        return loadCost < 0 || loadCost > assetsValidPeriod;

    }

    @Override
    protected final void notifyFetched() {
        // Nothing is reported when destroy has cleared adListener or when createAdData returns
        // null.
        NativeAdCallback adCb = adListener;
        if (adCb != null) {
            NativeAdData output = createAdData();
            if (output != null) {
                adCb.onAdLoaded(output);
            }
        }
    }

    protected abstract NativeAdData createAdData();

    @Override
    public final void destroy(Context context) {
        // adListener is cleared first so that notifyFetched and click forwarding do nothing.
        // super.destroy then calls release.
        adListener = null;
        fetchTime = 0;
        fetched = false;
        fetchTime = 0;

        super.destroy(context);
    }
}
