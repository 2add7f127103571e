/*
 * Adds showing to the base presenter. loadProvider checks a provider and starts it, and showAd
 * displays the loaded provider, notifies loadListener, and records the vendor and show times in
 * the ad config. Subclasses decide which providers fit and how one is shown.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdShowResult;
import com.welvelix.common.ad.presenter.callback.PresenterCallback;
import com.welvelix.common.ad.provider2.AdProvider;

public abstract class ShowableAdPresenter<T extends PresenterCallback> extends BaseAdPresenter<T> {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("2B000E001E0912340700131E0326150A1C0131131315"));

    ShowableAdPresenter(Context context, String presenterName, AdProvider[] providers) {
        super(context, presenterName, providers);
    }

    @Override
    protected final void loadProvider(Context context, AdProvider adProvider) {
        if (destroyed2) {
            logger.warn("Presenter is destroyed, cancel loadAd");
            return;
        }

        // A null or unsupported provider is reported as rejected, so the base presenter moves on
        // to the next one.
        if (adProvider == null || !isLoadAndShowProvider(adProvider)) {
            logger.debug("adsProvider is not valid: " + adProvider);
            AdPresenterCallback listener = loadListener;
            if (listener != null) {
                listener.onAdRejected();
            }
            return;
        }

        // The listener was already attached in the base loop and is attached again here, replacing
        // it, before the provider's showAd starts it.
        attachListener(adProvider);

        adProvider.showAd(context);
    }

    @Override
    public final AdShowResult showAd(Context context) {
        logger.debug("showAd");
        // Every early exit returns this result with success and shown both false.
        AdShowResult result = new AdShowResult();
        if (destroyed2) {
            logger.warn("Presenter is destroyed, cancel show Ad");
            return result;
        }

        if (!AdShowChecker.canShowAd(presenterName)) {
            logger.warn("Shouldn't show, cancel show Ad");
            return result;
        }

        // This is null when nothing is loaded. In LoadAndShowAdPresenter, null fails the
        // instanceof check, so nothing is shown.
        AdProvider adProvider = getLoadedProvider();

        // Check current provider is valid
        if (!isLoadAndShowProvider(adProvider)) {
            logger.error("adProvider is not LoadAndShowAdProvider, cancel show ad");
            return result;
        }

        showProvider(context, adProvider);

        // Update AdPresenter
        AdPresenterCallback listener = loadListener;
        if (listener != null) {
            listener.onAdShown();
        }

        // Record the show info
        AdConfigManager configManager = AdConfigManager.getInstance();
        // The show is recorded per vendor, and the last show time is stored both for this provider
        // and for the whole placement, using wall-clock milliseconds.
        configManager.recordShow(adProvider.isLoaded().vendorName);
        configManager.checkInitialized();
        configManager.setLastShowTime(presenterName, adProvider.isLoaded(), System.currentTimeMillis());
        configManager.setLastShowTime(presenterName, System.currentTimeMillis());

        result.success = true;
        result.shown = true;
        return result;
    }

    @Override
    protected abstract boolean attachListener(AdProvider adProvider);

    protected abstract void showProvider(Context context, AdProvider adProvider);

    protected abstract boolean isLoadAndShowProvider(AdProvider adProvider);
}
