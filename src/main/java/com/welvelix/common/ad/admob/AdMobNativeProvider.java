/*
 * Fetches one AdMob unified native ad, converts it into NativeAdData for the base provider, and
 * binds it into a UnifiedNativeAdView on request. fetch builds the loader and reports request,
 * load, failure and click through the inherited eventListener. The base class then calls
 * createAdData, which also records the cover URL and video flag that isVideoAd and
 * getCoverImageUrl return. createView needs a completed fetch, and release destroys the held ad so
 * a new fetch can start clean.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.provider2.NativeAdProvider;
import com.welvelix.common.ad.media.AdaptiveGoogleMediaView;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;

import java.util.List;

public final class AdMobNativeProvider extends NativeAdProvider {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B020B3D2917130619011E03261500190D3B0204"));

    private AdListener adListener;

    /**
     * Holds the latest loaded ad. Each successful fetch replaces it and release sets it to null.
     */
    private UnifiedNativeAd nativeAd;

    private String adUnitId;
    /**
     * Set only inside createAdData, so this field and videoContent describe the ad as of the last
     * createAdData call.
     */
    private String coverImageUrl;
    private boolean videoContent;

    public AdMobNativeProvider(Context context, AdProviderString adProviderString, String adUnitId) {
        super(context, adProviderString);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void fetch() {

        adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                logger.verbose("==> onAdOpened");
                // Opening the ad is reported the same way as the click callback below.
                eventListener.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("==> onAdFailedToLoad: " + errorCode);
                eventListener.onAdFailed("Error code: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                logger.verbose("==> onAdClicked");
                eventListener.onAdClicked();
            }
        };

        // The inherited enabled flag decides whether video starts muted; its default is true.
        logger.debug("VideoStartMuted: " + enabled);

        // setReturnUrlsForImageAssets(true) makes image assets carry URIs, which createAdData
        // turns into URL strings for the preloader and image binding. The loader is built and
        // started in a single chain.
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        logger.debug("==> onUnifiedNativeAdLoaded");
                        // The ad is stored before onAdLoaded, because that path calls
                        // createAdData, which reads nativeAd.
                        // An ad from an earlier fetch is destroyed, not leaked.
                        if (nativeAd != null && nativeAd != ad) {
                            nativeAd.destroy();
                        }
                        nativeAd = ad;
                        eventListener.onAdLoaded();
                    }
                })
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(enabled)
                                .build())
                        .build())
                .build().loadAd(new PublisherAdRequest.Builder().build());

        // Reported right after loadAd is issued. In NativeAdProvider this records the request time
        // and starts the timeout timer.
        eventListener.onAdRequested();
    }

    @Override
    public NativeAdData createAdData() {
        // Returns null when no ad is held, for example after release; notifyFetched then reports
        // nothing.
        if (nativeAd == null) {
            return null;
        }

        NativeAdData nativeAD = new NativeAdData();

        UnifiedNativeAd unifiedNativeAd = nativeAd;

        nativeAD.title = unifiedNativeAd.getHeadline();
        nativeAD.body = unifiedNativeAd.getBody();

        List<NativeAd.Image> coverImages = unifiedNativeAd.getImages();
        // Only the first image is used as the cover. When the ad has no images, coverImageUrl
        // keeps whatever value it already had.
        if (coverImages != null && coverImages.size() > 0) {
            NativeAd.Image coverImage = coverImages.get(0);
            Uri coverUri = coverImage.getUri();
            coverImageUrl = coverUri.toString();
        }

        // videoContent is stored on the provider rather than in NativeAdData; isVideoAd reads it.
        VideoController videoControl = nativeAd.getVideoController();
        videoContent = videoControl.hasVideoContent();

        if (unifiedNativeAd.getIcon() != null) {
            Uri iconUrl = unifiedNativeAd.getIcon().getUri();
            nativeAD.iconUrl = iconUrl.toString();
        }

        nativeAD.callToAction = unifiedNativeAd.getCallToAction();

        return nativeAD;
    }

    @Override
    public boolean isVideoAd() {
        return videoContent;
    }

    @Override
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public long getDefaultTimeout() {
        // One hour in milliseconds. NativeAdProvider uses this value when timeoutPeriod is zero or
        // negative.
        return 3600 * 1000;
    }

    @Override
    public void release() {
        // Destroys the SDK ad before dropping it. AdProvider2 calls this when the cache expires
        // and on destroy.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        nativeAd = null;
        adListener = null;
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final View createView(NativeAdViews adViews) {
        // Both guards return null without building a view; the first one also logs that no fetch
        // has completed.
        if (!fetched) {
            logger.debug("Not fetched, cancel registerViewForInteraction");
            logAdEvent("[Think]Show while not Fetched");
            return null;
        } else if (nativeAd == null) {
            logAdEvent("[Think]Show while mNativeAd is null");
            return null;
        }

        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        // The caller's layout becomes a child of the SDK view, and its title, body, action and
        // icon views are registered as the matching assets.
        adView.addView(adViews.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setHeadlineView(adViews.titleView);
        adView.setBodyView(adViews.bodyView);
        adView.setCallToActionView(adViews.callToActionView);
        adView.setIconView(adViews.iconView);

        ViewGroup coverContainer = adViews.mediaView;
        if (coverContainer != null) {
            // A video ad gets a 16:9 media view that replaces anything already in the container.
            // Other ads get the cover image loaded from the URL that createAdData kept.
            if (nativeAd.getVideoController() != null && nativeAd.getVideoController().hasVideoContent()) {
                logger.debug("Show Native Video Ad.");

                AdaptiveGoogleMediaView coverView = new AdaptiveGoogleMediaView(context);
                (coverView).widthRatio = 16;
                (coverView).heightRatio = 9;

                coverContainer.removeAllViews();
                coverContainer.addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adView.setMediaView(coverView);

            } else {
                logger.debug("Show Native Image Ad.");

                ImageView imageView = bindCoverImage(coverContainer);

                if (imageView != null) {
                    adView.setImageView(imageView);
                }
            }
        } else {
            logger.debug("No cover view container, don't show cover");
        }

        // This is called after every asset view is assigned, so all of them are in place when the
        // ad is bound.
        adView.setNativeAd(nativeAd);

        // The "shown" event is tracked only when a view is actually returned.
        trackEvent("shown");
        return adView;
    }
}
