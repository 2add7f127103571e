/*
 * Maps an ad placement name to the presenter that shows it. Banner names fall into three groups,
 * each pairing a card view (generic, app lock top card or its small variant) with a SimpleAdView
 * helper inside an AdPresenterImpl. The listed interstitial names each get a
 * LoadAndShowAdPresenter, and any other name gives null, so callers must handle a missing
 * presenter.
 */
package com.alsato.boost.applockads;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.LoadAndShowAdPresenter;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.view.SimpleAdView;

public class AdPresenterFactory implements com.welvelix.common.ad.AdPresenterFactory {

    @Override
    public final AdPresenterImpl createBannerPresenter(Context context, String name, AdProvider[] adProviders, ViewGroup containerView) {

        // This check comes before the name is looked at, so a null container throws even for a
        // name the switch would reject.
        if (containerView == null) {
            throw new IllegalArgumentException("ContainerView cannot be null for adPresenter: " + name);
        }

        CardAdPresenter mainAdPresenter;
        // Names match exactly and case-sensitively, and a null name makes the string switch throw
        // NullPointerException.
        switch (name) {
            case "ChargeMonitor":
            case "JunkCleanTaskResultTopCard":
            case "MemoryBoostTaskResultTopCard":
            case "CpuCoolerTaskResultTopCard":
            case "ApkCleanDialog":
            case "ResidualJunkCleanDialog":
            case "NetworkAnalysisTaskResultTopCard":
            case "BatterySaverTaskResultTopCard":
            case "SimilarPhotosTaskResultTopCard":
            case "NotificationCleanTaskResultTopCard":
            case "OneTapBoost":
            case "AutoBoost": {
                mainAdPresenter = new CardAdPresenter(context, containerView, name);
                // Clearing the flag makes isOptOutEnabled return false, so every banner built here
                // has its opt-out control turned off.
                mainAdPresenter.showAdFlag = false;

                SimpleAdView adPresenterHelper = new SimpleAdView(context, containerView, name);
                return new AdPresenterImpl(context, name, adProviders, mainAdPresenter, adPresenterHelper);
            }
            case "AppLockTopCard": {
                // For example, "AppLockTopCard" lands here, inflates the app lock layout and later
                // gets a 20dp top margin on its content when the bound data asks for one.
                mainAdPresenter = new AppLockTopCardAd(context, containerView, name);
                mainAdPresenter.showAdFlag = false;

                SimpleAdView adPresenterHelper = new SimpleAdView(context, containerView, name);
                return new AdPresenterImpl(context, name, adProviders, mainAdPresenter, adPresenterHelper);
            }
            case "AppLockTopCardSmall": {
                // The small variant differs from the case above only in the layout it inflates.
                mainAdPresenter = new AppLockTopCardSmallAd(context, containerView, name);
                mainAdPresenter.showAdFlag = false;

                SimpleAdView adPresenterHelper = new SimpleAdView(context, containerView, name);
                return new AdPresenterImpl(context, name, adProviders, mainAdPresenter, adPresenterHelper);
            }
            default:
                return null;
        }
    }

    @Override
    public final LoadAndShowAdPresenter createInterstitialPresenter(Context context, String name, AdProvider[] adProviders) {

        LoadAndShowAdPresenter adPresenter;
        // All fourteen names get the same plain presenter, and unlike banners no container view is
        // needed.
        switch (name) {
            case "JunkCleanTaskResultEnterInterstitial":
            case "MemoryBoostTaskResultEnterInterstitial":
            case "CpuCoolerTaskResultEnterInterstitial":
            case "JunkCleanTaskResultExitInterstitial":
            case "MemoryBoostTaskResultExitInterstitial":
            case "CpuCoolerTaskResultExitInterstitial":
            case "SimilarPhotosTaskResultEnterInterstitial":
            case "SimilarPhotosTaskResultExitInterstitial":
            case "BatterySaverTaskResultEnterInterstitial":
            case "BatterySaverTaskResultExitInterstitial":
            case "NetworkAnalysisTaskResultEnterInterstitial":
            case "NetworkAnalysisTaskResultExitInterstitial":
            case "NotificationCleanTaskResultEnterInterstitial":
            case "NotificationCleanTaskResultExitInterstitial":
                adPresenter = new LoadAndShowAdPresenter(context, name, adProviders);
                break;
            default:
                adPresenter = null;
                break;
        }

        return adPresenter;
    }
}
