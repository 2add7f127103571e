/*
 * Loads one AdMob publisher banner per showAd call, exposes it through getBannerView, and turns
 * the SDK's listener callbacks into calls on the inherited eventListener. Each showAd tears down
 * the previous view before building a new one, so the provider holds at most one view at a time.
 * destroy does the same teardown and then hands off to the base class.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.BannerAdProvider;

public final class AdMobBannerProvider extends BannerAdProvider {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B020B3D251709010A161E0305371D001236031315"));

    /**
     * Replaced on every showAd, and null before the first call or after destroy, so getBannerView
     * can return null.
     */
    private PublisherAdView adView;
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;


    public AdMobBannerProvider(Context context, AdProviderString adEntity, String adUnitId, AdSize adSize) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    /**
     * Returns the view built by the latest showAd. It is null until showAd has run and null again
     * after destroy.
     */
    @Override
    public final View getBannerView() {
        return adView;
    }

    @Override
    public final void showAd(Context context) {
        // A destroyed provider ignores the call and reports nothing to eventListener.
        if (destroyed) {
            logger.warn("Provider is destroyed, loadAd:" + adEntity);
            return;
        }

        // The old view's listener is detached first, so its late callbacks cannot reach
        // eventListener for the new request. Errors from destroy are only logged, so the new load
        // still goes ahead.
        if (adView != null) {
            adView.setAdListener(null);

            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }

        }

        // The view is built from the provider's own context, not from the context argument.
        adView = new PublisherAdView(this.context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSize);

        adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                logger.debug("onAdOpened");
                // An opened banner is reported as a click.
                eventListener.onAdClickedEvent();
            }

            @Override
            public void onAdLoaded() {
                logger.debug("onAdLoaded");
                eventListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.debug("Failed to load Admob ads, ErrorCode: " + errorCode);
                // Only the numeric code is passed on; for example, code 3 becomes "ErrorCode: 3".
                String failReason = "ErrorCode: " + errorCode;

                eventListener.onAdFailed(failReason);
            }

        };

        adView.setAdListener(adListener);

        try {
            PublisherAdRequest request = new PublisherAdRequest.Builder()
                    .build();
            adView.loadAd(request);
            // onAdRequested runs only after loadAd has been issued. If building or loading throws,
            // the failure goes to onAdFailed with the exception message instead.
            eventListener.onAdRequested();
        } catch (Exception e) {
            logger.error(e);
            String failReason = "Exception throws when loadAd. Msg: " + e.getMessage();
            eventListener.onAdFailed(failReason);
        }

    }

    @Override
    public final boolean loadReadyProvider() {
        return false;
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void destroy(Context context) {
        // The listener is detached before the view is destroyed, so no callback fires into a
        // provider being torn down. super.destroy runs last, after the view and listener are
        // dropped.
        if (adView != null) {
            adView.setAdListener(null);

            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }

            adView = null;
        }

        adListener = null;

        super.destroy(context);
    }
}
