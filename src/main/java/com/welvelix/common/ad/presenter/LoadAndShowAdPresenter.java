/*
 * Presenter for interstitial providers. Only InterstitialAdProvider instances are accepted, and
 * their playback events are bridged to the base presenter's loadListener. Showing calls the
 * provider's preload. isLoaded adds an age check, so a stale loaded ad reports not loaded and a
 * new loadAd can run. The playback listener is kept in a field and released on destroy.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.presenter.callback.PresenterCallback;
import com.welvelix.common.ad.presenter.callback.ShowablePresenterCallback;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.provider2.InterstitialAdProvider;
import com.welvelix.common.ad.provider2.TimedAdProvider;
import com.welvelix.common.ad.listeners.AdPlaybackListener;

/**
 * Interstitial ads presenter, support interstitial ads.
 */
public final class LoadAndShowAdPresenter extends ShowableAdPresenter<ShowablePresenterCallback> {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("2E011B012D14020E1B0605332612371D0A173A0902021D"));
    /**
     * Holds the most recently attached listener; each attachListener call replaces it.
     */
    private AdPlaybackListener listener;

    public LoadAndShowAdPresenter(Context context,
                                  String presenterName,
                                  AdProvider[] adProviders) {
        super(context, presenterName, adProviders);
    }

    /**
     * If the current interstitial ad provider is loaded, checks whether it has
     * timed out. A timed out provider makes this method return false, so
     * {@link #loadAd(Context)} can load again.
     * <p>
     * A provider is timed out when its loaded time is 0, or when the time since it
     * was loaded is negative or longer than the placement interval (or the
     * provider's default timeout when no interval is set).
     */
    @Override
    public final boolean isLoaded() {
        // A loaded provider has passed attachListener, which accepts only InterstitialAdProvider,
        // so the cast holds after a load.
        InterstitialAdProvider loadedInterstitialAdProvider = (InterstitialAdProvider) getLoadedProvider();
        if (loadedInterstitialAdProvider != null) {
            if (loadedInterstitialAdProvider.isLoaded2()) {
                boolean isTimedOut;
                if (loadedInterstitialAdProvider.isLoaded2()) {
                    if (loadedInterstitialAdProvider.loadedTime <= 0) {
                        TimedAdProvider.LOG4.debug("lastAdLoadedTime is 0, timeout.");
                        isTimedOut = true;
                    } else {
                        // loadedTime is subtracted from elapsedRealtime, so it is expected on that
                        // clock. For example, loaded at 10000 and now 70000 gives an age of 60000,
                        // which is timed out under an interval of 30000.
                        long period = SystemClock.elapsedRealtime() - loadedInterstitialAdProvider.loadedTime;
                        long validityPeriodSingleProvider = AdConfigManager.getInstance().getPlacementInterval(loadedInterstitialAdProvider.adEntity);
                        // A non-positive placement interval falls back to the provider's own
                        // timeout.
                        if (validityPeriodSingleProvider <= 0) {
                            validityPeriodSingleProvider = loadedInterstitialAdProvider.getTimeout();
                            TimedAdProvider.LOG4.debug("timeoutPeriod is 0, use the default value:" + validityPeriodSingleProvider);
                        }
                        // A negative age, meaning the stored time is later than now, is treated as
                        // expired. An age exactly equal to the limit still counts as valid.
                        if (period < 0 || period > validityPeriodSingleProvider) {
                            isTimedOut = true;
                        } else {
                            isTimedOut = false;
                        }
                    }
                } else {
                    isTimedOut = true;
                }
                if (!isTimedOut) {
                    return true;
                }
            }
            return false;
        } else {
            // Falls back to the base loaded flag when there is no loaded provider.
            return super.isLoaded();
        }
    }

    @Override
    protected final boolean isLoadAndShowProvider(AdProvider adProvider) {
        return adProvider instanceof InterstitialAdProvider;
    }

    @Override
    protected final boolean attachListener(AdProvider adProvider) {
        if (!(adProvider instanceof InterstitialAdProvider)) {
            logger.debug("Unrecognized adProvider, adProvider: " + adProvider);
            return false;
        }
        // Bridges playback events as follows. Opened becomes a presenter load, and a load failure
        // moves on to the next provider. Displayed is tracked as a "click". Dismissal calls the
        // callback's onAdShown and tracks "closed".
        listener = new AdPlaybackListener() {
            @Override
            public final void onAdOpened() {
                logger.debug(presenterName + " loaded");
                // loadListener is read once into a local, so a destroy between the null check and
                // the call cannot leave a null call.
                AdPresenterCallback presenterListener = loadListener;
                if (presenterListener != null) {
                    presenterListener.onAdLoaded();
                }
            }

            @Override
            public final void onAdFailedToLoad() {
                logger.debug(presenterName + " failed to load");
                AdPresenterCallback presenterListener = loadListener;
                if (presenterListener != null) {
                    presenterListener.onAdFailedToLoad();
                }
            }

            @Override
            public final void onAdDisplayed() {
                logger.debug(presenterName + " clicked");
                if (callback != null) {
                    PresenterCallback presenterCallback = callback;
                }
                trackEvent("click");
                logAdEvent("th_ad_click");
            }

            @Override
            public final void onAdDismissed() {
                logger.debug(presenterName + " closed");
                if (callback != null) {
                    callback.onAdShown();
                }
                trackEvent("closed");
            }
        };
        ((InterstitialAdProvider) adProvider).setLoadedAd(listener);
        // Returns true whenever the type check passes, so the base loop goes on to start the
        // fetch.
        return true;
    }

    @Override
    protected final void showProvider(Context context, AdProvider adProvider) {
        if (!(adProvider instanceof InterstitialAdProvider)) {
            logger.debug("Unrecognized adProvider, adProvider: " + adProvider);
            return;
        }
        ((InterstitialAdProvider) adProvider).preload(context);
    }

    @Override
    public final void destroy(Context context) {
        // Drops the listener first, then lets the base class destroy the providers and mark the
        // presenter destroyed.
        listener = null;
        super.destroy(context);
    }
}
