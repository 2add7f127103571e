/*
 * Wraps a Facebook native ad. fetch releases any earlier ad, creates and loads a new NativeAd, and
 * relays its callbacks to eventListener; impressions are recorded through trackEvent. createAdData
 * copies the text fields into a NativeAdData. createView binds the ad to caller-supplied views,
 * but only after the inherited fetched flag is set and the ad is present and still valid. release
 * unbinds and destroys the ad, and fetch calls it first, so only one ad is held at a time.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.media.AdaptiveFacebookMediaView;
import com.welvelix.common.ad.provider2.NativeAdProvider;

import java.util.ArrayList;
import java.util.Arrays;

public final class FacebookNativeProvider extends NativeAdProvider {

    private static final ThLogger LOGGER = ThLogger.getLogger("FacebookNativeAdProvider");

    private String adUnitId;

    private NativeAd nativeAd;
    private NativeAdListener nativeAdListener;

    public FacebookNativeProvider(Context context, AdProviderString adEntity, String adUnitId) {
        super(context, adEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void fetch() {

        // An ad from an earlier fetch is freed first.
        release();

        nativeAd = new NativeAd(context, adUnitId);

        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                LOGGER.error("==> onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LOGGER.error("==> onError, " + adError.getErrorMessage());
                eventListener.onAdFailed(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load callback for an ad other than the current nativeAd, or one that arrives
                // after release has nulled it, is reported as a failure rather than a load.
                if (nativeAd == null || ad != nativeAd) {
                    eventListener.onAdFailed("AD is null after ad loaded");
                } else {
                    LOGGER.debug("==> onAdLoaded");
                    eventListener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LOGGER.verbose("==> onAdClicked");
                eventListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LOGGER.verbose("==> onLoggingImpression");
                // Impressions are recorded only through trackEvent and are not sent to
                // eventListener.
                trackEvent("impression");
            }
        };

        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
        eventListener.onAdRequested();
    }

    @Override
    protected NativeAdData createAdData() {

        // The ad is null before the first fetch and after release, so no data is built.
        if (nativeAd == null) {
            return null;
        }

        NativeAdData adData = new NativeAdData();
        // The title comes from the advertiser name, not from a headline field.
        adData.title = nativeAd.getAdvertiserName();
        adData.body = nativeAd.getAdBodyText();
        adData.callToAction = nativeAd.getAdCallToAction();
        adData.adFlagVisible = true;
        adData.adChoiceResId = AdResourceIds.DrawableIds.ic_adchoice;
        adData.adFlagClickUrl = nativeAd.getAdChoicesLinkUrl();
        // An empty or null choices link is replaced with a fixed fallback link.
        if (TextUtils.isEmpty(adData.adFlagClickUrl)) {
            adData.adFlagClickUrl = "https://m.facebook.com/ads/ad_choices";
        }
        return adData;

    }

    @Override
    protected String getCoverImageUrl() {
        return null;
    }

    @Override
    public View createView(NativeAdViews views) {
        if (views == null) {
            LOGGER.debug("views is null");
            return null;
        }

        // Each check below returns null without touching the views. The first two also log an ad
        // event through logAdEvent; the invalidated case only writes a debug log.
        if (!fetched) {
            LOGGER.debug("Not fetched, cancel registerViewForInteraction");
            logAdEvent("[Think]Show while not Fetched");
            return null;
        }

        if (nativeAd == null) {
            logAdEvent("[Think]Show while mNativeAd is null");
            return null;
        }

        if (nativeAd.isAdInvalidated()) {
            LOGGER.debug("Ad is invalided");
            return null;
        }

        // This detaches the ad from the views of any earlier createView call before it is bound to
        // the new ones.
        nativeAd.unregisterView();

        // The clickable views array is copied into a list because registerViewForInteraction takes
        // a List.
        ArrayList<View> clickableViews = new ArrayList<>(Arrays.asList(views.clickableViews));

        AdaptiveFacebookMediaView adMedia = null;
        if (views.mediaView != null) {
            adMedia = new AdaptiveFacebookMediaView(context);
            adMedia.setGravity(Gravity.CENTER);
            // A 1200:627 ratio is about 1.91:1. The child is added with full width and a layout
            // height of 0.
            adMedia.widthRatio = 1200;
            adMedia.heightRatio = 627;
            views.mediaView.removeAllViews();
            views.mediaView.addView(adMedia, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0));
        }

        // An AdChoices view is added only when the container exists and the ad has an icon; in
        // that case the container is also made visible.
        if (views.adChoicesView != null && nativeAd.getAdIcon() != null) {
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            views.adChoicesView.setVisibility(View.VISIBLE);
            views.adChoicesView.removeAllViews();
            views.adChoicesView.addView(adChoicesView);
        }

        AdIconView adIcon = null;
        if (views.iconContainer != null) {
            adIcon = new AdIconView(context);
            views.iconContainer.removeAllViews();
            views.iconContainer.addView(adIcon);
        }


        // adMedia and adIcon are null when their containers are absent, and are passed to the SDK
        // that way.
        nativeAd.registerViewForInteraction(views.rootView, adMedia, adIcon, clickableViews);

        trackEvent("shown");

        return views.rootView;
    }

    @Override
    protected void release() {
        // The view is unregistered only after a fetch, but the ad is destroyed whenever it exists.
        if (!fetched) {
            LOGGER.debug("Not fetched, cancel unregisterViewForInteraction");
        } else if (nativeAd != null) {
            nativeAd.unregisterView();
        }

        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        nativeAd = null;

        nativeAdListener = null;
    }

    @Override
    protected String getAdUnitId() {
        return adUnitId;
    }

    @Override
    protected boolean isVideoAd() {
        return false;
    }

    @Override
    protected long getDefaultTimeout() {
        // 3,600,000 ms is 60 minutes.
        return 3600000L;
    }
}
