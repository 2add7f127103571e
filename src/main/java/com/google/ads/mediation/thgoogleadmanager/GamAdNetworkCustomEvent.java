/*
 * Loads Google Ad Manager banner, interstitial, native and rewarded ads for Google Mobile Ads
 * mediation, using the ad unit id carried in the server parameter named "parameter". Each load
 * method first wraps its configuration and load callback in a Gam* ad object. It then passes the
 * raw parameter through t0_2.s and, when the result is null or empty, reports failure straight to
 * the load callback. Otherwise it starts the SDK load with an empty AdRequest and hands the
 * outcome to a Gam* listener or load callback built around that wrapper. Initialization keeps no
 * state.
 */
package com.google.ads.mediation.thgoogleadmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.t0_2;
import androidx.appcompat.widget.d0_2;

import com.applovin.impl.sdk.ad.j_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;

import gam.GamBannerAd;
import gam.GamBannerAdListener;
import gam.GamInterstitialAd;
import gam.GamInterstitialAdLoadCallback;
import gam.GamNativeAd;
import gam.GamNativeAdListener;
import gam.GamRewardedAd;
import gam.GamRewardedAdLoadCallback;

import java.util.List;

public class GamAdNetworkCustomEvent extends Adapter {
    @Override // com.google.android.gms.ads.mediation.Adapter
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // Nothing is set up here: the list of mediation configurations is ignored and success is
        // reported at once, so load calls can follow right away.
        Log.d("$GamAdNetwork", "initialize");
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Log.d("$GamAdNetwork", "loadBannerAd");
        // The wrapper keeps the configuration and load callback, so the listener attached below
        // can reach both.
        GamBannerAd bannerAd = new GamBannerAd(mediationBannerAdConfiguration, mediationAdLoadCallback);
        // The AdView is built from the mediation configuration's context and stored on the
        // wrapper, where the listener built from that wrapper can find it.
        bannerAd.adView = new AdView(mediationBannerAdConfiguration.getContext());
        String parameter = mediationBannerAdConfiguration.getServerParameters().getString("parameter");
        // The ad unit id is whatever t0_2.s returns for the raw parameter; Bundle.getString gives
        // null if the server sent no "parameter" key.
        String adUnitId = t0_2.s(parameter);
        // TextUtils.isEmpty also returns true for null, so a missing id and an empty one both end
        // the load here.
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
            String message = d0_2.g("Failed to load banner ad from Gam. Missing or invalid ad unit id. Parameter: ", parameter);
            AdError error = t0_2.m(202, message);
            Log.e("$GamBannerAd", message);
            // Failure is reported before any SDK request is made, and the return keeps the code
            // below from using an empty id.
            mediationAdLoadCallback.onFailure(error);
            return;
        }
        Log.d("$GamBannerAd", "loading banner, adUnitId: ".concat(adUnitId));
        AdView adView = bannerAd.adView;
        adView.setAdUnitId(adUnitId);
        AdRequest request = new AdRequest.Builder().build();
        // The size is always AdSize.BANNER, whatever size the mediation request carries.
        bannerAd.adView.setAdSize(AdSize.BANNER);
        // The listener is attached before loadAd, so it receives the events of this load.
        bannerAd.adView.setAdListener(new GamBannerAdListener(bannerAd));
        bannerAd.adView.loadAd(request);
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d("$GamAdNetwork", "loadInterstitialAd");
        GamInterstitialAd interstitialAd = new GamInterstitialAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        AdRequest request = new AdRequest.Builder().build();
        String parameter = mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
        String adUnitId = t0_2.s(parameter);
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
            String message = d0_2.g("Failed to load interstitial ad from Gam. Missing or invalid ad unit id. Parameter: ", parameter);
            AdError error = t0_2.m(202, message);
            Log.e("$GamInterstitialAd", message);
            mediationAdLoadCallback.onFailure(error);
            return;
        }
        Log.d("$GamInterstitialAd", "loading interstitial, adUnitId: ".concat(adUnitId));
        // The result of the static InterstitialAd.load goes to GamInterstitialAdLoadCallback,
        // which is built around the wrapper.
        InterstitialAd.load(mediationInterstitialAdConfiguration.getContext(), adUnitId, request, new GamInterstitialAdLoadCallback(interstitialAd));
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        Log.d("$GamAdNetwork", "loadNativeAd");
        GamNativeAd nativeAd = new GamNativeAd(mediationNativeAdConfiguration, mediationAdLoadCallback);
        // Unlike the other loads, this one reads the configuration and the callback back from the
        // wrapper's fields rather than from the arguments.
        MediationAdConfiguration mediationAdConfiguration = nativeAd.configuration;
        String parameter = mediationAdConfiguration.getServerParameters().getString("parameter");
        String adUnitId = t0_2.s(parameter);
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
            String message = d0_2.g("Failed to load native ad from Gam. Missing or invalid ad unit id. Parameter: ", parameter);
            AdError error = t0_2.m(202, message);
            Log.e("$GamNativeAd", message);
            nativeAd.callback.onFailure(error);
            return;
        }
        Log.d("$GamNativeAd", "loading native, adUnitId: ".concat(adUnitId));
        Context context = mediationAdConfiguration.getContext();
        // forNativeAd below takes this j_2 instance, built from the wrapper and 2, as its
        // native-ad listener.
        j_2 adLoadedListener = new j_2(nativeAd, 2);
        GamNativeAdListener adListener = new GamNativeAdListener(nativeAd);
        NativeAdOptions options = new NativeAdOptions.Builder().build();
        // A new AdLoader is built for each call and used once; ad events such as a failed load go
        // to GamNativeAdListener, and the loaded native ad goes to the forNativeAd listener.
        new AdLoader.Builder(context, adUnitId).forNativeAd(adLoadedListener).withAdListener(adListener).withNativeAdOptions(options).build().loadAd(new AdRequest.Builder().build());
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.d("$GamAdNetwork", "loadRewardedAd");
        GamRewardedAd rewardedAd = new GamRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        AdRequest request = new AdRequest.Builder().build();
        String parameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
        String adUnitId = t0_2.s(parameter);
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
            String message = d0_2.g("Failed to load rewarded ad from Gam. Missing or invalid ad unit id. Parameter: ", parameter);
            AdError error = t0_2.m(202, message);
            Log.e("$GamRewardedAd", message);
            mediationAdLoadCallback.onFailure(error);
            return;
        }
        Log.d("$GamRewardedAd", "loading rewarded, adUnitId: ".concat(adUnitId));
        // As with interstitials, the result of the static load goes to a load callback built
        // around the wrapper.
        RewardedAd.load(mediationRewardedAdConfiguration.getContext(), adUnitId, request, new GamRewardedAdLoadCallback(rewardedAd));
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public VersionInfo getSDKVersionInfo() {
        // The SDK version comes from a fixed string: "23.2.0" splits into 23, 2 and 0, which
        // become major, minor and micro.
        String[] split = "23.2.0".split("\\.");
        // With fewer than three parts the code falls through to 0.0.0 and logs a warning; a part
        // that is not a number would instead make parseInt throw NumberFormatException.
        if (split.length >= 3) {
            return new VersionInfo(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        }
        Log.w("$GamAdNetwork", String.format("Unexpected sdk version format: %s. Returning 0.0.0 for sdk version.", "23.2.0"));
        return new VersionInfo(0, 0, 0);
    }

    @Override // com.google.android.gms.ads.mediation.Adapter
    public VersionInfo getVersionInfo() {
        // Adapter versions have four or five dot-separated parts, and every part after the second
        // is packed into the micro field as two decimal digits.
        String[] split = "23.2.0.0".split("\\.");
        if (split.length >= 4) {
            int parseInt = (Integer.parseInt(split[2]) * 100) + Integer.parseInt(split[3]);
            if (split.length >= 5) {
                // A fifth part shifts the value two more digits: with parts 1, 4 and 5, micro =
                // 104 * 100 + 5 = 10405. Each packed part must stay below 100 to keep its own
                // digits.
                parseInt = (parseInt * 100) + Integer.parseInt(split[4]);
            }
            return new VersionInfo(Integer.parseInt(split[0]), Integer.parseInt(split[1]), parseInt);
        }
        Log.w("$GamAdNetwork", String.format("Unexpected adapter version format: %s. Returning 0.0.0 for adapter version.", "23.2.0.0"));
        return new VersionInfo(0, 0, 0);
    }

}
