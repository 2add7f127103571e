/*
 * Central coordinator that turns a placement string into ad providers and presenters. After init
 * stores the presenter factory and data provider and initializes each vendor factory, a placement
 * is resolved through its configured entries into one provider per entry whose vendor has a
 * registered factory. preloadAd tries those providers in order until one loads, then caches the
 * whole array in AdCache, where createPresenter and loadInterstitialAd look first before
 * generating new ones. Interstitial presenters live in AdManager2's maps: loadInterstitialAd adds
 * one to adInstances, and showInterstitialAd moves it to pendingAdInstances once shown. The
 * create, preload, load, show and enabled checks return null or false until init has run.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdDataProvider;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.preload.AdResourceLoader;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.LoadAndShowAdPresenter;
import com.welvelix.common.ad.provider.AdmobProviderFactory;
import com.welvelix.common.ad.provider.FacebookProviderFactory;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.AdProvider2;
import com.welvelix.common.ad.provider2.NativeAdProvider;
import com.welvelix.common.ad.listeners.AdEventListener;
import com.welvelix.common.ad.listeners.AdReadyChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdManager {
    public static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("260B2C0B311304080303012D"));
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile AdManager instance;
    /**
     * Vendor name to factory; generateProviders looks entries up by AdProviderString.vendorName,
     * so a placement entry whose vendor is not a key here yields no provider.
     */
    public Map<String, AdProviderFactory> providerFactories;
    /**
     * Set only by init; isReadyToCreate throws if it is still null when inited is true.
     */
    AdPresenterFactory presenterFactory;
    /**
     * Optional and may stay null; each use checks for null first. It is told when a preload
     * starts, succeeds, or runs out of providers.
     */
    public PreloadListener listener;
    /**
     * Set last in init, after every factory is initialized, so a thread that sees true also sees a
     * usable presenterFactory and dataProvider.
     */
    public volatile boolean inited;
    private Set<Object> pendingObjects;
    /**
     * Placement to SystemClock.elapsedRealtime() at preload start; entries are removed on success,
     * when every provider has been tried, or when found older than 30 seconds.
     */
    private Map<String, Long> preloadStartTimes;

    private AdManager() {
        this.providerFactories = new HashMap();
        this.preloadStartTimes = new HashMap();
        this.inited = false;
        // Each built-in factory is registered under its own vendor field, so a later factory with
        // the same vendor would replace an earlier one.
        AdProviderFactory2 factory = new AdmobProviderFactory();
        this.providerFactories.put(factory.vendor, factory);
        factory = new FacebookProviderFactory();
        this.providerFactories.put(factory.vendor, factory);
        this.pendingObjects = new HashSet();
    }

    /**
     * Lazy singleton: the unsynchronized first check keeps the common path lock-free, and the
     * second check inside the lock stops two racing threads from each building an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before any other call has an effect; the data source is handed to the
     * AdConfigManager singleton, which the config checks here read from.
     */
    public final void init(Context appContext, AdPresenterFactory calculator, AdDataProvider source) {
        this.presenterFactory = calculator;
        AdConfigManager.getInstance().dataProvider = source;
        for (String vendor : this.providerFactories.keySet()) {
            this.providerFactories.get(vendor).initialize(appContext);
        }
        this.inited = true;
        for (Object obj : this.pendingObjects) {
        }
    }

    /**
     * Static and independent of init: the loader is stored on the AdResourcePreloader singleton,
     * not on this manager.
     */
    public static void setAdListener(AdResourceLoader adListener) {
        AdResourcePreloader.getInstance().loader = adListener;
    }

    /**
     * Returns null for an empty placement, before init, when no providers can be found, or when
     * the factory returns null; providers are built with the application context while the
     * presenter gets the caller's context.
     */
    public final AdPresenterImpl createPresenter(Context context, String adPresenterStr, ViewGroup bannerContainer) {
        if (TextUtils.isEmpty(adPresenterStr)) {
            return null;
        } else {
            if (!this.isReadyToCreate()) {
                return null;
            }
            AdProvider[] adProviders = this.getOrCreateProviders(context.getApplicationContext(), adPresenterStr);
            if (adProviders != null && adProviders.length > 0) {
                AdPresenterImpl adPresenter = this.presenterFactory.createBannerPresenter(context, adPresenterStr, adProviders, bannerContainer);
                if (adPresenter == null) {
                    LOG.error("Failed to createPresenter for " + adPresenterStr);
                    return null;
                }
                return adPresenter;
            } else {
                LOG.error("Failed to get or create adProviders of Presenter: " + adPresenterStr);
                return null;
            }
        }
    }

    /**
     * Gate shared by createPresenter and loadInterstitialAd: false with a warning before init, an
     * IllegalArgumentException when init ran with a null factory.
     */
    private boolean isReadyToCreate() {
        if (!this.inited) {
            LOG.warn("Is not inited, return null");
            return false;
        } else {
            if (this.presenterFactory == null) {
                throw new IllegalArgumentException("AdPresenterFactory must be set.");
            } else {
                AdConfigManager.getInstance().checkInitialized();
                AdConfigManager.getInstance().checkInitialized();
                LOG.debug("preCheckBeforeCreateAdPresenter, ret: true");
                return true;
            }
        }
    }

    /**
     * Providers left in AdCache by a successful preload are used first; only a null or empty
     * result from take leads to generating fresh ones.
     */
    private AdProvider[] getOrCreateProviders(Context appContext, String adPresenterStr) {
        AdProvider[] adProviders = AdCache.getInstance().take(adPresenterStr);
        LOG.debug("createAdPresenter, adPresenterStr: " + adPresenterStr);
        if (adProviders == null || adProviders.length <= 0) {
            LOG.debug("No preloaded providers for " + adPresenterStr + ", generate now");
            adProviders = this.generateProviders(appContext, adPresenterStr);
            if (adProviders == null || adProviders.length <= 0) {
                LOG.error("No providers for " + adPresenterStr + ". Don't createAdPresenter.");
                return null;
            }
        }

        return adProviders;
    }

    /**
     * Builds providers in the order of the configured entries, skipping entries with an unknown
     * vendor or a factory that returns null, so the array may be shorter than the entries or even
     * empty.
     */
    private AdProvider[] generateProviders(Context appContext, String presenterStr) {
        AdConfigManager manager = AdConfigManager.getInstance();
        manager.checkInitialized();
        // The data provider here is the one init passed in.
        AdProviderString[] adProviderStrings = manager.dataProvider.getPlacements(presenterStr);
        if (adProviderStrings != null && adProviderStrings.length > 0) {
            List<AdProvider> result = new ArrayList<>();

            for (AdProviderString providerStringEntity : adProviderStrings) {
                AdProviderFactory factory = this.providerFactories.get(providerStringEntity.vendorName);
                if (factory == null) {
                    LOG.error("Failed to get AdProviderFactory by adProviderEntity: " + providerStringEntity);
                } else {
                    AdProvider adProvider = factory.createProvider(appContext, presenterStr, providerStringEntity);
                    // instanceof is false for null, so a failed creation still reaches the null
                    // check below.
                    if (adProvider instanceof NativeAdProvider) {
                        ((NativeAdProvider) adProvider).adStateTracker = new PresenterShowCallback(presenterStr);
                    }

                    if (adProvider != null) {
                        result.add(adProvider);
                    } else {
                        LOG.warn("Failed to generate AdProvider for " + presenterStr + "_" + providerStringEntity.rawString);
                    }
                }
            }

            // Sizing the array to the list lets toArray fill and return it as is.
            AdProvider[] adProviders = new AdProvider[result.size()];
            return result.toArray(adProviders);
        } else {
            LOG.error("Failed to get providerStrs of " + presenterStr);
            return null;
        }
    }

    /**
     * Only reports whether config allows ads for the placement; it says nothing about whether an
     * ad is loaded.
     */
    public final boolean isPresenterEnabled(String adPresenterStr) {
        if (!this.inited) {
            LOG.warn("Is not inited, return false for isPresenterEnabled");
            return false;
        } else {
            return AdConfigManager.getInstance().isAdAvailable(adPresenterStr);
        }
    }


    public interface PreloadListener {
        void onPreloadStart(String placement);

        void onPreloaded(String placement);

        void onPreloadFailed(String placement);
    }

    /**
     * Attached to each native provider made in generateProviders; isAdReady runs the config
     * initialization check and then returns true.
     */
    private static final class PresenterShowCallback implements AdReadyChecker {
        private String presenterStr;

        public PresenterShowCallback(String presenterStr) {
            this.presenterStr = presenterStr;
        }

        @Override
        public final boolean isAdReady() {
            AdConfigManager.getInstance().checkInitialized();
            return true;
        }
    }

    /**
     * Checks run in a fixed order before any work: init, network, the global limit (queried with
     * null vendor and placement), then whether the placement may show ads.
     */
    public final boolean preloadAd(Context appContext, String adPresenterStr) {
        if (!this.inited) {
            LOG.warn("Is not inited, cancel preloadAd");
            return false;
        } else if (isNetworkUnavailable(appContext)) {
            LOG.warn("Network is not available, cancel preload");
            return false;
        } else if (!AdConfigManager.getInstance().isWithinDailyLimit(null, null)) {
            LOG.debug("Preload is disabled globally, cancel preloadAd");
            return false;
        } else if (!AdShowChecker.canShowAd(adPresenterStr)) {
            LOG.debug(adPresenterStr + " should not show, cancel preload");
            return false;
        }

        // A preload counts as running for 30 seconds after it started.
        boolean isPreloading;
        if (!this.inited) {
            LOG.warn("Is not inited, return false for isPreloading");
            isPreloading = false;
        } else if (this.preloadStartTimes.containsKey(adPresenterStr)) {
            long startTime = (Long) this.preloadStartTimes.get(adPresenterStr);
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            // With a start of 100000 ms and a now of 112000 ms, elapsed is 12000 and the preload
            // still counts as running; at 131000 ms elapsed is 31000, so the stale entry is
            // dropped and a new preload may begin.
            if (elapsedTime > 0L && elapsedTime < 30000L) {
                isPreloading = true;
            } else {
                LOG.debug("Preloading for adPresenterStr is timeout, isPreloading = false");
                this.preloadStartTimes.remove(adPresenterStr);
                isPreloading = false;
            }
        } else {
            isPreloading = false;
        }

        if (isPreloading) {
            LOG.debug(adPresenterStr + " is preloading, cancel current preload");
            return false;
        } else if (this.isPreloaded(adPresenterStr)) {
            LOG.debug(adPresenterStr + " is preloaded, cancel current preload");
            return false;
        } else {
            LOG.debug("preloadAd for " + adPresenterStr);
            // onPreloadStart fires before providers are generated, so it is sent even when
            // generation then yields none.
            if (this.listener != null) {
                this.listener.onPreloadStart(adPresenterStr);
            }

            final Context applicationContext = appContext.getApplicationContext();
            AdProvider[] providers = this.generateProviders(applicationContext, adPresenterStr);
            if (providers != null && providers.length > 0) {
                // The start time is recorded only once there are providers to try, which stops a
                // second preloadAd for the same placement within 30 seconds.
                this.preloadStartTimes.put(adPresenterStr, SystemClock.elapsedRealtime());
                final String adPresenterStr1 = adPresenterStr;
                final AdProvider[] providers1 = providers;
                // Starts at index 0; the callbacks set inside carry the chain on to later
                // providers.
                boolean ret = this.preloadFromProvider(applicationContext, adPresenterStr1, providers1, 0);
                return ret;
            } else {
                LOG.error("No providers for " + adPresenterStr + ", cancel preload");
                return false;
            }
        }
    }

    /**
     * Reads the cache with get, so the entry stays for createPresenter to take. If no cached
     * AdProvider2 is ready, every cached provider is destroyed and the entry removed under the
     * cache's lock, so it returns false.
     */
    private boolean isPreloaded(String presenterStr) {
        if (!this.inited) {
            LOG.warn("Is not inited, return false for isPreloaded");
            return false;
        } else {
            AdProvider[] result = AdCache.getInstance().get(presenterStr);
            if (result != null) {
                boolean ret = false;

                for (AdProvider provider : result) {
                    if (provider instanceof AdProvider2 && ((AdProvider2) provider).isReady()) {
                        ret = true;
                        break;
                    }
                }

                if (ret) {
                    return true;
                }
                final AdCache adCache = AdCache.getInstance();
                synchronized (adCache.cache) {
                    AdProvider[] cachedProviders = (AdProvider[]) adCache.cache.get(presenterStr);
                    if (cachedProviders != null) {
                        for (AdProvider value : cachedProviders) {
                            if (value != null) {
                                value.destroy(null);
                            }
                        }
                    }

                    adCache.cache.remove(presenterStr);
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Tries providers from index on, one at a time: a refused or failed provider moves the chain
     * to the next index, and reaching the end clears the start time and reports failure to the
     * listener.
     */
    private boolean preloadFromProvider(final Context appContext, final String adPresenterStr, final AdProvider[] adProviders, final int index) {
        // The context must be its own application context, because the callbacks created below
        // keep it for later calls.
        if (appContext.getApplicationContext() != appContext) {
            throw new IllegalArgumentException("Argument appContext should always be ApplicationContext. AppContext:" + appContext.getClass().getSimpleName());
        } else if (index < 0) {
            throw new IllegalArgumentException("Argument index should not be negative. Index:" + index);
        } else if (index >= adProviders.length) {
            LOG.debug("All providers has been tried to preload, no one succeeded.");
            this.preloadStartTimes.remove(adPresenterStr);
            if (this.listener != null) {
                this.listener.onPreloadFailed(adPresenterStr);
            }

            return false;
        } else {
            // Providers that AdShowChecker refuses are skipped here, so the chain can end early
            // even though index is still in range.
            int nextProviderIndex = findProviderIndex(adPresenterStr, adProviders, index);
            if (nextProviderIndex < 0) {
                LOG.debug("All providers has been tried to preload, no one succeeded.");
                this.preloadStartTimes.remove(adPresenterStr);
                if (this.listener != null) {
                    this.listener.onPreloadFailed(adPresenterStr);
                }
                return false;
            } else {
                AdProvider provider = adProviders[nextProviderIndex];
                if (!(provider instanceof AdProvider2)) {
                    LOG.debug("AdProvider is not support preload, pass. AdProvider: " + provider.isLoaded());
                    return false;
                } else {
                    final AdProvider2 provider2 = (AdProvider2) provider;
                    // When the per-provider limit refuses, the next provider is tried straight
                    // away and this call returns false whatever that attempt returns.
                    if (!AdConfigManager.getInstance().isWithinDailyLimit(provider.isLoaded(), adPresenterStr)) {
                        LOG.debug("Preload is disabled for (" + provider.isLoaded() + "," + adPresenterStr + "), try next provider");
                        this.preloadFromProvider(appContext, adPresenterStr, adProviders, nextProviderIndex + 1);
                        return false;
                    } else {
                        long timeout = AdConfigManager.getInstance().getPlacementInterval(provider.isLoaded());
                        LOG.debug("PreloadTimeoutPeriod for " + provider.isLoaded() + ": " + timeout);
                        // A zero or negative configured interval leaves the provider's own
                        // timeoutPeriod as it was.
                        if (timeout > 0L) {
                            provider2.timeoutPeriod = timeout;
                        }

                        LOG.debug("Start preload " + adPresenterStr + ", " + provider.isLoaded());
                        // Both callbacks capture nextProviderIndex, so a failure resumes right
                        // after the provider that failed, and a success caches the whole array,
                        // not just that provider.
                        provider2.loadCallback = new AdEventListener() {
                            @Override
                            public final void onAdLoaded() {
                                AdManager.LOG.debug("AdPreload successfully. Presenter:" + adPresenterStr + ", Provider:" + adProviders[nextProviderIndex].isLoaded());
                                AdCache.getInstance().put(adPresenterStr, adProviders);
                                AdManager.this.preloadStartTimes.remove(adPresenterStr);
                                if (AdManager.this.listener != null) {
                                    AdManager.this.listener.onPreloaded(adPresenterStr);
                                }

                            }

                            @Override
                            public final void onAdError() {
                                AdManager.LOG.debug("AdPreload failed(" + adPresenterStr + ", " + adProviders[nextProviderIndex].isLoaded() + "). Try to load next provider.");
                                AdManager.this.preloadFromProvider(appContext, adPresenterStr, adProviders, nextProviderIndex + 1);
                            }
                        };
                        if (provider2 instanceof NativeAdProvider) {
                            ((NativeAdProvider) provider2).enabled = AdConfigManager.getInstance().isWithinShowLimit(adPresenterStr, provider.isLoaded());
                        }

                        // Decides how this provider's load goes. A destroyed provider gets no
                        // callback and the chain stops there; one already preloading or loading
                        // gets onAdError, passing the chain on; one already ready gets onAdLoaded
                        // at once; otherwise it is marked preloading and fetch starts. Every
                        // branch returns true.
                        if (provider2.destroyed) {
                            AdProvider2.logger.warn("Provider " + provider2.adEntity + " is destroyed, cancel load Ad");
                        } else if (provider2.preloading) {
                            AdProvider2.logger.warn("Is already in preloading, call onError");
                            if (provider2.loadCallback != null) {
                                provider2.loadCallback.onAdError();
                            }
                        } else if (provider2.isReady()) {
                            AdProvider2.logger.warn("Is already preloaded, call onAdPreloaded");
                            if (provider2.loadCallback != null) {
                                provider2.loadCallback.onAdLoaded();
                            }
                        } else if (provider2.loading) {
                            AdProvider2.logger.warn("Is in loading, cancel loadAds");
                            if (provider2.loadCallback != null) {
                                provider2.loadCallback.onAdError();
                            }
                        } else {
                            provider2.preloading = true;
                            AdProvider2.logger.debug("Start fetchAd as preload for " + provider2.adEntity);
                            provider2.fetch();
                        }
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns the first index at or after index whose provider AdShowChecker allows, else -1; -1
     * also covers an empty array or an index out of range. With three providers, index 1, provider
     * 1 refused and provider 2 allowed, it returns 2.
     */
    private static int findProviderIndex(String adPresenterStr, AdProvider[] adProviders, int index) {
        if (adProviders != null && adProviders.length > 0) {
            if (index <= adProviders.length - 1 && index >= 0) {
                for (int i = index; i < adProviders.length; ++i) {
                    AdProvider provider = adProviders[i];
                    if (AdShowChecker.canShowAdProvider(adPresenterStr, provider.isLoaded())) {
                        return i;
                    }
                }

                return -1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns true only when a new interstitial presenter was created and loadAd started; it
     * returns false when one for the placement is already loading or loaded, or when nothing could
     * be created.
     */
    public final boolean loadInterstitialAd(Context context, String placement) {
        if (!this.inited) {
            LOG.warn("Is not inited, cancel loadInterstitialAd: " + placement);
            return false;
        } else if (isNetworkUnavailable(context)) {
            LOG.warn("Network is not available, cancel preload");
            return false;
        }

        boolean shouldShow;
        if (!getInstance().inited) {
            LOG.warn("Is not inited, return false for shouldShow");
            shouldShow = false;
        } else {
            shouldShow = AdShowChecker.canShowAd(placement);
        }
        if (!shouldShow) {
            LOG.debug(placement + " should not show ads");
            return false;
        }

        boolean isAdLoading;
        if (!getInstance().inited) {
            LOG.warn("Is not inited, return false for isInterstitialAdLoading");
            isAdLoading = false;
        } else {
            // Loading state comes from AdManager2's presenter map; a placement without an entry
            // counts as not loading.
            AdManager2 loadingManager = AdManager2.getInstance(context);
            if (loadingManager.adInstances.containsKey(placement)) {
                AdPresenter adPresenter = loadingManager.adInstances.get(placement);
                isAdLoading = adPresenter.isLoading();
            } else {
                AdManager2.logger.debug(placement + " does not exist in map, cancel show");
                isAdLoading = false;
            }
        }

        if (isAdLoading) {
            LOG.debug(placement + " is already loading.");
            return false;
        } else if (!isAdLoaded(context, placement)) {
            // A stored presenter that is neither loading nor loaded is destroyed and removed, so
            // the new one takes its slot.
            AdManager2 manager = AdManager2.getInstance(context);
            if (manager.adInstances.containsKey(placement)) {
                manager.adInstances.get(placement).destroy(manager.appContext);
                manager.adInstances.remove(placement);
            }

            AdManager adManager = getInstance();
            final Context appContext = manager.appContext.getApplicationContext();
            LoadAndShowAdPresenter presenter = null;
            // Same path as createPresenter but asks the factory for an interstitial presenter; any
            // failure leaves presenter null.
            if (!TextUtils.isEmpty(placement) && adManager.isReadyToCreate()) {
                AdProvider[] adProviders = adManager.getOrCreateProviders(appContext, placement);
                if (adProviders != null && adProviders.length > 0) {
                    presenter = adManager.presenterFactory.createInterstitialPresenter(appContext, placement, adProviders);
                    if (presenter == null) {
                        LOG.error("Failed to createPresenter for " + placement);
                        presenter = null;
                    }
                } else {
                    LOG.error("Failed to get or create adProviders of Presenter: " + placement);
                }
            }

            if (presenter == null) {
                AdManager2.logger.error("Create adPresenter failed, adPresenterStr:" + placement);
                return false;
            } else {
                // The callback is an AdManager2 inner class tied to this placement.
                presenter.callback = manager.new CleanupCallback(placement);
                // Stored before loadAd, so a failure reported during loadAd finds and removes it.
                synchronized (manager) {
                    manager.adInstances.put(placement, presenter);
                }
                presenter.loadAd(manager.appContext);
                return true;
            }
        } else {
            LOG.debug(placement + " is already loaded.");
            return false;
        }
    }

    /**
     * Shows only a presenter that is in adInstances and loaded. After showAd it moves to
     * pendingAdInstances, so isAdLoaded turns false and a later loadInterstitialAd can start a
     * fresh load.
     */
    public final boolean showInterstitialAd(Context context, String placement) {
        if (!this.inited) {
            LOG.warn("Is not inited, cancel showInterstitialAd:" + placement);
            return false;
        } else if (!this.isAdLoaded(context, placement)) {
            return false;
        } else {
            AdManager2 manager = AdManager2.getInstance(context);
            if (manager.adInstances.containsKey(placement)) {
                AdPresenter adPresenter = manager.adInstances.get(placement);
                if (adPresenter.isLoaded()) {
                    adPresenter.showAd(manager.appContext);
                    manager.pendingAdInstances.put(placement, adPresenter);
                    manager.adInstances.remove(placement);
                    return true;
                } else {
                    AdManager2.logger.debug(placement + " does not loaded, cancel show");
                    return false;
                }
            } else {
                AdManager2.logger.debug(placement + " does not exist in map, cancel show");
                return false;
            }
        }
    }

    /**
     * True only when AdManager2 holds a presenter for the placement and that presenter reports
     * loaded.
     */
    private boolean isAdLoaded(Context context, String placement) {
        if (!this.inited) {
            LOG.warn("Is not inited, return false for isAdLoaded");
            return false;
        } else {
            AdManager2 manager = AdManager2.getInstance(context);
            if (manager.adInstances.containsKey(placement)) {
                AdPresenter adPresenter = manager.adInstances.get(placement);
                return adPresenter.isLoaded();
            } else {
                AdManager2.logger.debug(placement + " does not exist in map, cancel show");
                return false;
            }
        }
    }

    /**
     * "connectivity" is the platform's connectivity service name. A missing manager or no active
     * network both count as unavailable.
     */
    private static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (cm == null) {
            return true;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isAvailable();
        }
    }
}
