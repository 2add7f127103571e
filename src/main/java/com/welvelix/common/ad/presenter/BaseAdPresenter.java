/*
 * Loads an ad for one named placement by walking an ordered array of providers. A provider that is
 * already ready is used at once; otherwise providers are tried from index 0, and each failure or
 * rejection moves on to the next. Subclasses supply attachListener, which wires a provider's
 * events to the shared loadListener, and loadProvider, which starts the fetch. The loaded, loading
 * and failed flags and providerIndex are shared by the load loop and the listener callbacks, and
 * providerIndex picks what getLoadedProvider returns. Each stage is reported as an analytics event
 * under "ad_pre_" plus the presenter name.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdConfigHelper;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.presenter.callback.PresenterCallback;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.AdProvider2;
import com.welvelix.common.analytics.AnalyticsManager;

/**
 * Base Ad presenter class. It tries the ad providers in order and tracks presenter events.
 */
public abstract class BaseAdPresenter<T extends PresenterCallback> implements AdPresenter<T> {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("250E1C011E0326150A1C0131131315"));
    Context context2;
    boolean destroyed2;
    AdPresenterCallback loadListener;
    public T callback;
    /**
     * Tried in array order. destroy tolerates a null array, but loadAd reads its length, so loadAd
     * needs it non-null.
     */
    private AdProvider[] providers;
    /**
     * Index of the provider being tried or loaded. It is set by loadReadyProvider or reset to 0,
     * and then only increases as providers fail.
     */
    private int providerIndex;
    /**
     * These flags are volatile so that a thread calling isLoaded or isLoading sees writes made in
     * the listener callbacks.
     */
    private volatile boolean loaded;
    private volatile boolean loading;
    private volatile boolean failed;
    String presenterName;

    public BaseAdPresenter(Context context, String presenterName, AdProvider[] providers) {
        context2 = context;
        this.presenterName = presenterName;
        this.providers = providers;
    }

    /**
     * Subclasses use this to reach the provider that loaded, for showing it or checking its age.
     * It gives null whenever the last round did not load.
     */
    public final AdProvider getLoadedProvider() {
        if (!loaded) {
            logger.warn("Is not loaded");
            return null;
        }
        return providers[providerIndex];
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    /**
     * Each array element must be non-null. Setting destroyed2 makes later loadAd and show calls
     * return early. Clearing loadListener makes late provider callbacks that read it do nothing.
     */
    @Override
    public void destroy(Context context) {
        // should destroy all providers
        if (providers != null) {
            for (AdProvider provider : providers) {
                provider.destroy(context);
            }
        }
        destroyed2 = true;
        loadListener = null;
    }

    /**
     * Main load method, tries the providers in order until one loads.
     */
    public final void loadAd(final Context context) {
        // The guards run in order: destroyed, already loading, then AdShowChecker refusing the
        // placement. Each guard ends the call without touching the flags or firing callbacks.
        if (destroyed2) {
            logger.warn("Is destroyed already. just return");
            return;
        }
        logger.debug("loadAd, AdPresenterStr: " + presenterName);
        if (loading) {
            logger.warn("Is loading ad, cancel this loading");
            return;
        }
        if (!AdShowChecker.canShowAd(presenterName)) {
            return;
        }

        // Resets state for a new round. loading stays true until a provider loads or every
        // provider has been tried.
        loaded = false;
        loading = true;
        failed = false;

        // A fresh listener is created each round. Failure and rejection both advance providerIndex
        // and resume the loop at the next provider.
        loadListener = new AdPresenterCallback() {
            @Override
            public final void onAdLoaded() {
                logger.debug("==> onAdLoaded");
                loaded = true;
                loading = false;
                failed = false;
                // If providerIndex has run past the array, the load counts as failed. loaded is
                // cleared and failed is set before the callback runs.
                if (providerIndex >= providers.length) {
                    logger.error("mAdProviderIndex is invalid, mAdProviderIndex:" + providerIndex + ", mAdProviders.length:" + providers.length);
                    loaded = false;
                    failed = true;
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    return;
                }
                final AdProvider adProvider = providers[providerIndex];
                if (callback != null && adProvider != null) {
                    callback.onAdEvent(adProvider.isLoading());
                }

                logger.debug("Ads Loaded, Presenter:" + presenterName + ", Provider:" + (adProvider != null ? adProvider.isLoaded() : "null"));

                trackEvent("loaded");
            }

            @Override
            public final void onAdShown() {
                logger.debug("==> onAdShow");
                if (callback != null) {
                    PresenterCallback presenterCallback = callback;
                }
                trackEvent("shown");
                logAdEvent("th_ad_show");
            }

            @Override
            public final void onAdFailedToLoad() {
                logger.debug("==> onAdFailedToLoad, try to load next ads");
                // With 3 providers, a failure at index 2 makes the index 3, which the loop treats
                // as every provider tried, and the round ends failed.
                providerIndex++;
                tryProvidersFrom(context, providerIndex);
            }

            @Override
            public final void onAdRejected() {
                logger.debug("==> onAdReject, try to load next ads");
                providerIndex++;
                tryProvidersFrom(context, providerIndex);
            }
        };

        // The request event is tracked once per round, before either path. A ready provider skips
        // the sequential loop entirely.
        trackEvent("request");
        if (!loadReadyProvider()) {
            providerIndex = 0;
            tryProvidersFrom(context, providerIndex);
        }

    }

    /**
     * Scans every provider for an AdProvider2 that already reports ready. The first one whose
     * listener attaches becomes the loaded provider and is reported loaded immediately, with no
     * fetch. If attaching fails, the scan continues with the next provider.
     */
    private boolean loadReadyProvider() {
        // Check if has preloaded providers
        for (int i = 0; i < providers.length; i++) {
            AdProvider provider = providers[i];
            if (provider instanceof AdProvider2) {
                AdProvider2 adsProvider2 = (AdProvider2) provider;
                if (adsProvider2.isReady()) {
                    providerIndex = i;
                    boolean success = attachListener(provider);
                    if (success) {
                        if (loadListener != null) {
                            loadListener.onAdLoaded();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void tryProvidersFrom(Context context, int mAdProviderIndex) {
        // A negative start index skips the loop and throws. Each pass either ends the round, skips
        // a preload-only vendor, starts a fetch, or moves past a provider whose listener could not
        // be attached.
        while (mAdProviderIndex >= 0) {
            // Past the last provider, the round ends as failed, and the callback and an "error"
            // event still fire.
            if (mAdProviderIndex >= providers.length) {
                logger.warn("All providers has been tried to load, no one succeeded. AdPresenter: " + presenterName);
                failed = true;
                loading = false;
                loaded = false;
                if (callback != null) {
                    callback.onAdLoaded();
                }

                trackEvent("error");
                return;
            }

            // Check should only preload
            final AdProvider provider = providers[mAdProviderIndex];
            AdConfigManager adConfigManager = AdConfigManager.getInstance();
            // Vendors configured as preload-only for this placement are never fetched in this
            // loop. loadReadyProvider can still pick them when they are already ready.
            String[] vendors = AdConfigHelper.getOnlyPreloadVendorList(presenterName, adConfigManager.getVendorName());
            if (vendors != null && vendors.length > 0) {
                final AdProviderString providerInfo = provider.isLoaded();
                final String vendorName = providerInfo.vendorName;
                if (ArrayUtils.contains(vendors, vendorName)) {
                    logger.debug("OnlyPreload is true. Pass real-time fetch ads. Vendor: " + vendorName);
                    // The shared index and the loop variable advance together, so a later failure
                    // callback continues from the right provider.
                    providerIndex++;
                    mAdProviderIndex = providerIndex;
                    continue;
                }
            }

            boolean success = attachListener(provider);
            if (success) {
                // Returns as soon as the fetch starts. The next step comes from the listener
                // callbacks, not from this loop.
                loadProvider(context, provider);
                return;
            }
            providerIndex++;
            mAdProviderIndex = providerIndex;
        }

        throw new IllegalArgumentException("Argument index should not be negative. Index:" + mAdProviderIndex);
    }

    /**
     * Track presenter event (request/loaded/shown/error/click/closed)
     */
    protected final void trackEvent(String action) {
        AdConfigManager manager = AdConfigManager.getInstance();
        if (!manager.isAdEnabled()) {
            return;
        }
        // Events are grouped by placement. For example, presenter "main" sends category
        // "ad_pre_main" with action "loaded". Nothing is sent while ads are disabled.
        String eventCategory = "ad_pre_" + presenterName;
        AnalyticsManager.getInstance().sendEvent(eventCategory, AnalyticsManager.ParamBuilder.ofValue(action));
    }

    protected abstract void loadProvider(Context context, AdProvider adProvider);

    /**
     * Sends a global event with no parameters. It is skipped until the config data provider
     * reports its data ready.
     */
    protected static void logAdEvent(String string) {
        AdConfigManager manager = AdConfigManager.getInstance();
        manager.checkInitialized();
        if (!manager.dataProvider.isDataReady()) {
            return;
        }
        AnalyticsManager.getInstance().sendEvent(string, null);
    }

    /**
     * Must wire the provider's events to loadListener. It returns false for a provider type the
     * subclass cannot handle, and the load loop then skips that provider.
     */
    protected abstract boolean attachListener(AdProvider adProvider);
}
