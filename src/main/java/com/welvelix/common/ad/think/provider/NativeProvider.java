/*
 * Supplies a native ad built from one promoted app. fetch refreshes the shared
 * AppPromotionController data, keeps the list from filterNotInstalled, picks one app by weight and
 * fails if its stored show count has reached maxShowTimes. createView binds click handlers that
 * open that app, counts one more showing and returns the caller's root view, while createAdData
 * and getCoverImageUrl read from the same app. The promotion field carries this state; release
 * clears it and the listeners, so views belong between a successful fetch and release.
 */
package com.welvelix.common.ad.think.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.provider2.NativeAdProvider;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;
import com.welvelix.common.ad.think.AppPromotionController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeProvider extends NativeAdProvider {

    private static final ThLogger log = ThLogger.getLogger("ThinkNativeAdProvider");
    /**
     * The app chosen by the last successful fetch; null before that and after release, in which
     * case createAdData and getCoverImageUrl return null.
     */
    private AppPromotionController.PromotionApp promotion;
    /**
     * Held weakly so this provider does not keep the bound views alive; release can only clear
     * their listeners while the list is still reachable.
     */
    private WeakReference<List<View>> shownViews;

    public NativeProvider(Context context, AdProviderString providerString) {
        super(context, providerString);
    }

    @Override
    public void fetch() {
        AppPromotionController.getInstance(context).refreshInBackground(new AppPromotionController.PromotionAppsCallback() {
            @Override
            public void onSuccess() {
                log.debug("onLoaded");
                final List<AppPromotionController.PromotionApp> promotionApps = AppPromotionController.filterNotInstalled(AppPromotionController.getInstance(context).getPromotionApps());
                // Both a null and an empty list end the fetch as a failure before any pick is
                // tried.
                if (promotionApps == null || promotionApps.size() <= 0) {
                    log.warn("No promotionApps from server or all promotion apps are installed, cancel show ThinkNativeAds");
                    eventListener.onAdFailed("No promotion Apps");
                    return;
                }

                promotion = AppPromotionController.pickRandomByWeight(promotionApps);
                if (promotion == null) {
                    log.debug("No proper ads from ThinkNativeAdsProvider");
                    eventListener.onAdFailed("No promotion App by Weight");
                    return;
                }

                // Check if show times is reach maxShowTimes
                if (promotion.packageName != null && promotion.maxShowTimes > 0) {
                    // A maxShowTimes of zero or less, or a missing packageName, skips the cap.
                    // Example: with maxShowTimes 3 and a stored count of 3 the fetch fails; with a
                    // count of 2 it goes on, and the next createView raises the count to 3.
                    int showTimes = ShowCounter.getShowTimes(context, promotion.packageName);
                    if (showTimes >= promotion.maxShowTimes) {
                        log.debug("The promotion to " + promotion.packageName + " is reach maxShowTimes:" + promotion.maxShowTimes + ", cancel show");
                        eventListener.onAdFailed("No promotion App by maxShowTime");
                        return;
                    } else {
                        log.debug("The promotion times (" + showTimes + ") to " + promotion.packageName + " is is less than maxShowTimes:" + promotion.maxShowTimes + ", continue show");
                    }
                }

                // Only reached once a promotion has been picked and passed the cap.
                eventListener.onAdLoaded();
            }

            @Override
            public void onFailure(String msg) {
                log.debug("onError, msg: " + msg);
                eventListener.onAdFailed(msg);
            }
        });
        eventListener.onAdRequested();
    }

    @Override
    public View createView(NativeAdViews nativeAdViews) {
        // Returns null without touching the views or the show counter when no fetch has completed.
        if (!fetched) {
            log.error("Ad is not fetched, cancel registerViewForInteraction");
            return null;
        }

        if (nativeAdViews == null) {
            return null;
        }

        trackEvent("shown");
        final List<View> views;
        // Arrays.asList is fixed-size, so it is copied into an ArrayList; adding the cover image
        // to it directly would throw UnsupportedOperationException.
        views = new ArrayList<>(Arrays.asList(nativeAdViews.clickableViews));
        final ImageView coverView = bindCoverImage(nativeAdViews.mediaView);
        if (coverView != null) {
            views.add(coverView);
        }

        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time, since a click can come long after the view was
                    // created.
                    if (!fetched) {
                        log.error("Ad is not fetched, cancel performClick");
                        return;
                    }

                    AppPromotionController.getInstance(context).openPromotedApp(context, promotion);

                    eventListener.onAdClicked();
                }
            });
        }
        shownViews = new WeakReference<>(views);

        // The count rises once per created view, not per click, and feeds the maxShowTimes check
        // in the next fetch.
        if (promotion != null && promotion.packageName != null) {
            int showTimes = ShowCounter.getShowTimes(context, promotion.packageName);
            ++showTimes;
            ShowCounter.setShowTimes(context, promotion.packageName, showTimes);
        }

        return nativeAdViews.rootView;
    }

    @Override
    protected String getCoverImageUrl() {
        if (promotion == null) {
            return null;
        }
        return promotion.promotionPicUrl;
    }

    @Override
    protected NativeAdData createAdData() {
        if (promotion == null) {
            log.error("mPromotionApp is null");
            return null;
        }

        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.iconUrl = promotion.appIconUrl;
        nativeAdData.title = promotion.displayName;
        nativeAdData.callToAction = promotion.getItText;
        nativeAdData.body = promotion.promotionText;
        nativeAdData.fallbackBody = promotion.description;
        return nativeAdData;
    }

    @Override
    protected void release() {
        // Listeners are removed so the views stop calling into this provider and its chosen app.
        if (shownViews != null && shownViews.get() != null) {
            for (View view : shownViews.get()) {
                view.setOnClickListener(null);
            }
        }

        promotion = null;
        shownViews = null;
    }

    @Override
    protected boolean isVideoAd() {
        return false;
    }

    @Override
    protected String getAdUnitId() {
        return "ThinkAppWallId";
    }

    @Override
    protected long getDefaultTimeout() {
        // One day in milliseconds, 86,400,000.
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Keeps one show count per package in the preferences named ThinkNativeAds, under the key
     * think_ad_show_times_ followed by the package name; a package never shown reads as 0.
     */
    public static final class ShowCounter {
        private static final PrefsHelper prefs = new PrefsHelper("ThinkNativeAds");

        public static int getShowTimes(Context context, String packageName) {
            return prefs.getInt(context, "think_ad_show_times_" + packageName, 0);
        }

        public static void setShowTimes(Context context, String packageName, int times) {
            prefs.putInt(context, "think_ad_show_times_" + packageName, times);
        }
    }
}
