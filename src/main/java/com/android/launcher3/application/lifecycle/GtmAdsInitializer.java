/*
 * Sets up the ad system once remote config is ready. It builds a GTM config source and a parser
 * keyed on the user's stored random number, and initialises the shared ad config store. Then, if
 * AdManager is not yet initialised, it registers the ThinkAdNetwork provider, a Glide-based image
 * loader and a logging preload listener before calling init. On refresh it tells the ad config
 * manager to refresh its daily state, but only once AdManager is initialised; before that it logs
 * a warning and returns. So onGtmReady must run before onGtmRefreshed does any work.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alsato.boost.applockads.AdPresenterFactory;
import com.android.launcher3.ads.DefaultAdProviderFactory;
import com.android.launcher3.helper.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.GtmConfigSource;
import com.welvelix.common.RemoteConfigSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdConfigStore;
import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.preload.AdResourceLoader;
import com.welvelix.common.ad.think.AppPromotionHost;
import com.welvelix.common.ad.think.ThinkAdNetwork;

import java.util.Locale;

public class GtmAdsInitializer
        implements AppLifecycleListener {
    final static ThLogger logger = ThLogger.forClass(GtmAdsInitializer.class);

    /**
     * Only logs each preload stage at debug level; installed as AdManager's listener just before
     * init.
     */
    private final class PreloadLogger
            implements AdManager.PreloadListener {
        private PreloadLogger() {
        }

        @Override
        public final void onPreloadStart(String s) {
            // String.valueOf turns a null id into the text "null", so concat never receives null.
            logger.debug("Preloading ".concat(String.valueOf(s)));
        }

        @Override
        public final void onPreloaded(String s) {
            logger.debug("Preloaded ".concat(String.valueOf(s)));
        }

        @Override
        public final void onPreloadFailed(String s) {
            logger.debug("Failed to preload ".concat(String.valueOf(s)));
        }
    }

    @Override
    public final void onAppCreated(Application application) {
    }

    @Override
    public final void onGtmReady(Application application) {
        logger.debug("==> onGtmReady");
        RemoteConfigSource remoteConfigSource = new GtmConfigSource();
        // The number is the 0..99 value stored by BoostInitializer, or a negative one if that has
        // not run yet.
        ConfigValueParser configValueParser = new ConfigValueParser(AppConfig.getUserRandomNumber(application),
                remoteConfigSource.getPrefix());
        // Runs on every onGtmReady call, even when AdManager is already initialised and the block
        // below is skipped.
        AdConfigStore.getSharedInstance().init(remoteConfigSource, configValueParser);
        if (!AdManager.getInstance().inited) {
            AdManager instance = AdManager.getInstance();
            AdProviderFactory thinkAdNetwork = new ThinkAdNetwork();
            // Fixed version and product code; the Play Store jump is disabled when the default
            // locale's country is "CN", compared ignoring case.
            ThinkAdNetwork.setListener(application, new AppPromotionHost() {
                @Override
                public final String getAppVersion() {
                    return "1.0.10";
                }

                @Override
                public final String getProductCode() {
                    return "DCLauncher";
                }

                @Override
                public final boolean isPlayStoreJumpDisabled() {
                    return Locale.getDefault().getCountry().equalsIgnoreCase("CN");
                }

                @Override
                public final String getRegion() {
                    return Locale.getDefault().getCountry();
                }

            });
            // Keeps AdManager's rule that providers are added before init. A provider already
            // registered under the same name is kept, and this one is dropped with a warning.
            if (instance.inited) {
                throw new IllegalStateException("addAdProviderFactory must be called before init");
            } else if (instance.providerFactories.containsKey(thinkAdNetwork.getName())) {
                AdManager.LOG.warn("Already exist the adProviderFactory, cancel addAdProviderFactory");
            } else {
                instance.providerFactories.put(thinkAdNetwork.getName(), thinkAdNetwork);
            }
            AdManager.setAdListener(new AdResourceLoader() {

                @Override
                public final void loadImage(ImageView imageView, String url) {
                    // Both listener methods return false, so Glide still applies its default
                    // handling and sets the image on the view.
                    Glide.with(application).load(url).listener(new RequestListener<Drawable>() {
                        @Override
                        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            logger.debug("Success to load, url: " + url);
                            return false;
                        }

                        @Override
                        public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            logger.error("Fail to load, url: " + url, exception);
                            return false;
                        }
                    }).into(imageView);
                }

                @Override
                public final boolean loadAd(final String url, final AdImageType adImageType, final AdResourceLoader.AdLoadCallback adLoadCallback) {
                    logger.debug("Try to preload, url: " + url);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(application).load(url).listener(new RequestListener<Drawable>() {
                        @Override
                        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            logger.debug("Success to preload, url: " + url);
                            // adLoadCallback may be null, so the outcome is reported only when a
                            // callback was passed.
                            if (adLoadCallback != null) {
                                adLoadCallback.onLoaded(adImageType);
                            }
                            return false;
                        }

                        @Override
                        public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            logger.error("Fail to preload, url: " + url, exception);
                            if (adLoadCallback != null) {
                                adLoadCallback.onFailed();
                            }
                            return false;
                        }
                    });
                    // Load into a preload target so the image is cached without being displayed
                    requestBuilder.preload();
                    // Returns true as soon as the request is queued; success or failure arrives
                    // later through adLoadCallback.
                    return true;
                }
            });
            // The listener and the provider factory must be in place before init, which marks
            // AdManager as initialised.
            instance.listener = new PreloadLogger();
            instance.init(application, new AdPresenterFactory(), new DefaultAdProviderFactory(application));
        }
    }

    @Override
    public final void onAppBackgrounded(Application application) {
    }

    @Override
    public final void onTrimMemory(Application application, int i) {
    }

    @Override
    public final void onGtmRefreshed(Application application) {
        logger.debug("==> onGtmRefreshed");
        // Before onGtmReady has initialised AdManager, a refresh only logs and does nothing else.
        if (!AdManager.getInstance().inited) {
            AdManager.LOG.warn("Is not inited, refresh");
            return;
        }
        AdConfigManager instance = AdConfigManager.getInstance();
        // Checks that the config manager is initialised before its data provider is used.
        instance.checkInitialized();
        instance.dataProvider.refreshDailyState();
    }
}
