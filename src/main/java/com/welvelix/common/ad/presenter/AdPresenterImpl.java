/*
 * Presents native and banner ads for one named placement on top of BaseAdPresenter. loadProvider
 * gates a provider and starts it. attachListener wires presenter-side listeners into each
 * provider, so that provider events become loadListener calls and analytics. showAd puts the
 * loaded provider's content into the native template view or the banner container. Load and show
 * both consult AdShowChecker with presenterName first, and a successful show records its time and
 * vendor in AdConfigManager. destroy tears down both views and clears all four listener fields
 * before the base teardown runs.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdShowResult;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.presenter.callback.PresenterCallback;
import com.welvelix.common.ad.presenter.callback.PresenterListener;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.BannerAdProvider;
import com.welvelix.common.ad.provider2.NativeAdProvider;
import com.welvelix.common.ad.listeners.AdShowListener;
import com.welvelix.common.ad.listeners.NativeAdLoadListener;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;
import com.welvelix.common.ad.view.OptOutListener;
import com.welvelix.common.ad.view.SimpleAdView;
import com.welvelix.common.ad.view.TemplateAdView;

public final class AdPresenterImpl extends BaseAdPresenter<PresenterListener> {

    private static final ThLogger LOG3 = ThLogger.getLogger(ThLogger.decodeString("290E1B0D290237090B2D05310913152E0B342D020502011B012D"));

    /**
     * Template view that receives native ad content in showAd; its optOutListener is replaced on
     * each native show.
     */
    private TemplateAdView nativeAdView;
    /**
     * Banner holder whose container child receives the banner view; its optOutListener is set each
     * time attachListener meets a banner provider.
     */
    private SimpleAdView bannerContainer;

    /**
     * Listeners are kept in fields so destroy can drop them; providers also hold them through
     * setLoadedAd.
     */
    private NativeAdLoadListener nativeAdListener;
    private AdShowListener bannerAdListener;
    private OptOutListener nativeCloseListener;
    private OptOutListener bannerCloseListener;

    /**
     * Both views are stored as given, but showAd dereferences nativeAdView for native providers
     * and attachListener dereferences bannerContainer for banner providers, so each must be
     * non-null whenever a provider of the matching type is in providers.
     */
    public AdPresenterImpl(Context context, String presenterName, AdProvider[] providers,
                           TemplateAdView nativeAdView, SimpleAdView bannerContainer) {
        super(context, presenterName, providers);

        this.nativeAdView = nativeAdView;
        this.bannerContainer = bannerContainer;
    }

    // 不作超时处理，交给Provider处理
    @Override
    protected final void loadProvider(Context context, AdProvider adsProvider) {
        // 这里要检查Provider是否可用
        if (adsProvider != null && ((adsProvider instanceof BannerAdProvider) || (adsProvider instanceof NativeAdProvider))) {
            LOG3.debug("Start to load Ad for " + adsProvider.isLoaded());
            // The load is refused when AdShowChecker rejects this placement and provider entity;
            // the provider is then never asked to show and the load listener gets onAdRejected.
            if (!AdShowChecker.canShowAdProvider(presenterName, adsProvider.isLoaded())) {
                if (loadListener != null) {
                    loadListener.onAdRejected();
                }
                return;
            }
            // enabled is overwritten on every load with the current show-limit result for this
            // placement and entity, not set once.
            if (adsProvider instanceof NativeAdProvider) {
                ((NativeAdProvider) adsProvider).enabled = AdConfigManager.getInstance().isWithinShowLimit(presenterName, adsProvider.isLoaded());
            }
            // The provider reports back only through the loadedAd listener that attachListener
            // installed on it.
            adsProvider.showAd(context);
        } else {
            // Reached for a null provider or one that is neither banner nor native, and reported
            // as rejected just like a failed show check.
            LOG3.debug("adsProvider is not valid: " + adsProvider);
            AdPresenterCallback callback = loadListener;
            if (callback != null) {
                callback.onAdRejected();
            }
        }
    }

    /**
     * Builds fresh anonymous listeners on each call and hands them to the provider via
     * setLoadedAd, which also clears that provider's timedOut flag; returns false only for a
     * provider that is neither native nor banner, including null, since instanceof is false for
     * null.
     */
    @Override
    protected final boolean attachListener(AdProvider provider) {
        if (provider instanceof NativeAdProvider) {
            // onNativeAdLoaded reports loaded only for non-null data; a null payload is logged and
            // neither loaded nor failed is signalled to the load listener.
            nativeAdListener = new NativeAdLoadListener() {
                @Override
                public void onNativeAdLoaded(NativeAdData nativeAdsData) {
                    LOG3.debug("onNativeAdLoaded");

                    if (nativeAdsData != null) {
                        if (loadListener != null) {
                            loadListener.onAdLoaded();
                        }
                    } else {
                        LOG3.warn("nativeAdsData is null");
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    LOG3.error("onNativeAdFailedToLoad, presenter: " + presenterName);
                    if (loadListener != null) {
                        loadListener.onAdFailedToLoad();
                    }
                }

                // A click is tracked "click" and logged th_ad_click.
                @Override
                public void onAdClicked() {
                    LOG3.debug("onNativeAdClicked");
                    if (callback != null) {
                        PresenterCallback clickedCallback = callback;
                    }
                    trackEvent("click");
                    logAdEvent("th_ad_click");
                }
            };
            ((NativeAdProvider) provider).setLoadedAd(nativeAdListener);
        } else if (provider instanceof BannerAdProvider) {
            // Opt-out on the banner view calls the presenter callback's onAdShown and tracks
            // "closed"; showAd builds the same handler for the native view.
            bannerCloseListener = new OptOutListener() {
                @Override
                public void onOptOutClicked() {
                    if (callback != null) {
                        callback.onAdShown();
                    }
                    trackEvent("closed");
                }
            };
            // Assigned directly on the container, so a later banner provider's attachListener
            // replaces the earlier opt-out handler.
            bannerContainer.optOutListener = bannerCloseListener;

            // BannerAdProvider.BannerEventListener calls onAdShown for a click event, onAdClosed
            // for a successful fill, and onAdFailedToLoad for an error, a GONE banner view or a
            // timeout; the bodies below follow that mapping.
            bannerAdListener = new AdShowListener() {
                @Override
                public void onAdShown() {
                    LOG3.debug("onBannerAdClicked");
                    if (callback != null) {
                        PresenterCallback clickedCallback = callback;
                    }
                    trackEvent("click");
                    logAdEvent("th_ad_click");
                }

                @Override
                public void onAdClosed() {
                    // Reached when the banner provider reports a filled load, so this forwards
                    // loaded to the load listener.
                    LOG3.debug("onBannerAdLoaded");
                    if (loadListener != null) {
                        loadListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    LOG3.error("onBannerAdFailedToLoad, presenter: " + presenterName);
                    if (loadListener != null) {
                        loadListener.onAdFailedToLoad();
                    }
                }
            };
            ((BannerAdProvider) provider).setLoadedAd(bannerAdListener);
        } else {
            LOG3.error("Unrecognized ad provider: " + provider);
            return false;
        }
        return true;
    }

    /**
     * Every early exit returns the AdShowResult as constructed; only the path reaching the end
     * sets success to true. The checks run in order: destroyed, placement allowed, a loaded
     * provider exists, then type-specific content.
     */
    @Override
    public final AdShowResult showAd(Context context) {
        LOG3.debug("showAd, Presenter: " + presenterName);
        AdShowResult result = new AdShowResult();
        if (destroyed2) {
            LOG3.warn("Presenter is destroyed, cancel show Ad");
            return result; // failed, Presenter已经销毁
        }
        if (!AdShowChecker.canShowAd(presenterName)) {
            LOG3.warn("Shouldn't show, cancel show Ad");
            return result; // failed
        }
        AdProvider loadedAdProvider = getLoadedProvider();
        if (loadedAdProvider == null) {
            LOG3.error("No ad provider is loaded, cancel show ad");
            return result; // failed
        }
        LOG3.debug("showAd for " + presenterName + ", loadedAdProvider: " + loadedAdProvider.isLoaded());

        // Any loaded provider that is not native is cast to BannerAdProvider in the else branch.
        if (loadedAdProvider instanceof NativeAdProvider) {
            NativeAdData adData = ((NativeAdProvider) loadedAdProvider).adData;
            if (adData == null) {
                LOG3.error("Native ad data is null, cancel show ad");
                return result;  // failed
            }
            // Native ad
            nativeAdView.bindViews();
            nativeAdView.providerInfo = ((NativeAdProvider) loadedAdProvider).adEntity;
            nativeAdView.bindAd(adData);
            // A new opt-out listener is created on every native show and replaces the view's
            // previous one.
            nativeCloseListener = new OptOutListener() {
                @Override
                public void onOptOutClicked() {
                    if (callback != null) {
                        callback.onAdShown();
                    }
                    trackEvent("closed");
                }
            };
            nativeAdView.optOutListener = nativeCloseListener;
            final NativeAdViews views = nativeAdView.getAdViews();
            // createView builds the provider's view from the template's sub-views; a null return
            // aborts the show after the template has already been bound.
            View adView = ((NativeAdProvider) loadedAdProvider).createView(views);
            if (adView != null) {
                nativeAdView.addAdView(adView);
                // The check runs through NativeAdProvider.runNow after the ad view is added,
                // hiding the media view only when the provider put no children into it.
                NativeAdProvider.runNow(new Runnable() {
                    @Override
                    public void run() {
                        if (views.mediaView != null && views.mediaView.getChildCount() <= 0) {
                            // 只有有相关内容的时候，mediaView才显示出来
                            views.mediaView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                LOG3.error("The view return by processViews is null. ");
                return result; // failed
            }
            // shown is taken from the visibility of the template's opt-out control.
            result.shown = nativeAdView.isOptOutVisible();
        } else {
            // Banner Ad
            View adView = ((BannerAdProvider) loadedAdProvider).getBannerView();
            if (adView == null) {
                LOG3.error("adView of bannerAdProvider is null, cancel show ad");
                return result; // failed
            }
            // Without a container view the banner is not attached, yet the show continues and ends
            // with success set to true.
            if (bannerContainer.container != null) {
                // Clearing first leaves exactly one banner in the container across repeated shows.
                bannerContainer.container.removeAllViews();
                bannerContainer.container.addView(adView);
            }

            // For banners, shown is the provider's loadReadyProvider result.
            result.shown = ((BannerAdProvider) loadedAdProvider).loadReadyProvider();

            BannerAdProvider.getLoadedProvider();
        }
        // One timestamp is written twice, keyed by placement plus provider entity and by placement
        // alone, so both records share the same instant.
        long lastShownTime = System.currentTimeMillis();

        AdConfigManager.getInstance().setLastShowTime(presenterName, loadedAdProvider.isLoaded(), lastShownTime);
        AdConfigManager.getInstance().setLastShowTime(presenterName, lastShownTime);
        if (loadListener != null) {
            loadListener.onAdShown();
        }
        // The show count is keyed by the provider entity's vendorName.
        AdConfigManager.getInstance().recordShow(loadedAdProvider.isLoaded().vendorName);
        AdConfigManager.getInstance().checkInitialized();
        // success is set only after the show-time bookkeeping and the onAdShown notification.
        result.success = true;
        return result;
    }

    /**
     * Views are destroyed before the listener fields are cleared and before the base teardown;
     * each view is null-checked because the constructor stores whatever it is given.
     */
    @Override
    public void destroy(Context context) {
        LOG3.debug("destroy");
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (bannerContainer != null) {
            bannerContainer.destroy();
        }

        bannerAdListener = null;
        nativeAdListener = null;

        bannerCloseListener = null;
        nativeCloseListener = null;
        super.destroy(context);
    }

}
