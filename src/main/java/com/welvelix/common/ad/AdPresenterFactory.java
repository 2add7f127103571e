/*
 * Builds the presenters AdManager hands out from ordered providers: a banner presenter placed in a
 * container view, or an interstitial presenter that loads and then shows.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.LoadAndShowAdPresenter;
import com.welvelix.common.ad.provider2.AdProvider;

public interface AdPresenterFactory {
    AdPresenterImpl createBannerPresenter(Context hostContext, String placement, AdProvider[] adProviders, ViewGroup bannerContainer);

    LoadAndShowAdPresenter createInterstitialPresenter(Context hostContext, String placement, AdProvider[] adProviders);
}
