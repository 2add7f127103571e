package com.welvelix.common.ad;

import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.android.launcher3.ads.DefaultAdProviderFactory;
import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.ad.config.AdBannerSize;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdConfigStore;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dcmobile.welvelix.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

    private static final long MINUTE = 60_000L;

    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        MapConfigSource.awaitGtm();
        // No Play services here: the advertising-id service that the Audience Network SDK binds
        // before a load is not there, as on a device without them.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The disabled-vendor list is cached in a static that outlives a test: each test starts with none.
        AdPreferences.setDisabledVendors(app, null);
    }

    /** Binds the ad config to these keys and values, as the GTM container would give them. */
    private void adConfig(int userRandomNumber, String... keysAndValues) {
        MapConfigSource.bind(AdConfigStore.getSharedInstance(), userRandomNumber, keysAndValues);
        AppConfig.setUserRandomNumber(app, userRandomNumber);
        AdConfigManager.getInstance().dataProvider = new DefaultAdProviderFactory(app);
    }

    /** The charge monitor's presenter, telling "loaded <type>" and "failed" into heard. */
    public static AdPresenterImpl chargeMonitorPresenter(Activity activity, FrameLayout container, final List<String> heard) {
        AdPresenterImpl presenter = AdManager.getInstance().createPresenter(activity, "ChargeMonitor", container);
        presenter.callback = new SimplePresenterListener() {
            @Override
            public void onAdEvent(String adType) {
                heard.add("loaded " + adType);
            }

            @Override
            public void onAdLoaded() {
                heard.add("failed");
            }
        };
        return presenter;
    }

    @Test
    public void theStartInitsTheEngineOnGtmReady() {
        AdManager manager = AdManager.getInstance();
        assertTrue(manager.inited);
        assertEquals(3, manager.providerFactories.size());
        assertNotNull(manager.providerFactories.get("Admob"));
        assertNotNull(manager.providerFactories.get("Facebook"));
        assertNotNull(manager.providerFactories.get("Think"));
        assertTrue(manager.presenterFactory instanceof com.alsato.boost.applockads.AdPresenterFactory);
        assertTrue(AdConfigManager.getInstance().dataProvider instanceof DefaultAdProviderFactory);
        assertNotNull(AdResourcePreloader.getInstance().loader);
        assertNotNull(manager.listener);
        // The ids the code holds as numbers are the resources' ids; no vendor is disabled by default.
        assertEquals(R.array.default_disabled_ad_vendors, AdResourceIds.ArrayIds.default_disabled_ad_vendors);
        assertEquals(R.drawable.ic_adchoice, AdResourceIds.DrawableIds.ic_adchoice);
        assertEquals(0, app.getResources().getStringArray(AdResourceIds.ArrayIds.default_disabled_ad_vendors).length);
        assertTrue(AdConfigManager.getInstance().isVendorEnabled("Admob"));
    }

    @Test
    public void showRulesFollowEnabledDelayAndIntervals() {
        long now = System.currentTimeMillis();
        adConfig(50, "ads_Enabled_ChargeMonitor", "YES",
                "ads_DelaySinceFreshInstall_ChargeMonitor", "1h",
                "ads_Interval_ChargeMonitor", "30m",
                "ads_IntervalOfTwoAds_ChargeMonitor", "OneTapBoost->10m",
                "ads_Interval_ChargeMonitor_Admob-Native", "5m");
        assertFalse(AdShowChecker.canShowAd("AutoBoost"));

        AppConfig.setFirstInstallTime(app, now - 10 * MINUTE);
        assertFalse(AdShowChecker.canShowAd("ChargeMonitor"));
        AppConfig.setFirstInstallTime(app, now - 2 * 60 * MINUTE);
        assertTrue(AdShowChecker.canShowAd("ChargeMonitor"));

        AdConfigManager.getInstance().setLastShowTime("ChargeMonitor", now - 20 * MINUTE);
        assertFalse(AdShowChecker.canShowAd("ChargeMonitor"));
        AdConfigManager.getInstance().setLastShowTime("ChargeMonitor", now - 40 * MINUTE);
        assertTrue(AdShowChecker.canShowAd("ChargeMonitor"));

        AdConfigManager.getInstance().setLastShowTime("OneTapBoost", now - 5 * MINUTE);
        assertFalse(AdShowChecker.canShowAd("ChargeMonitor"));
        AdConfigManager.getInstance().setLastShowTime("OneTapBoost", now - 15 * MINUTE);
        assertTrue(AdShowChecker.canShowAd("ChargeMonitor"));

        AdProviderString admob = new AdProviderString("Admob-Native");
        AdConfigManager.getInstance().setLastShowTime("ChargeMonitor", admob, now - 2 * MINUTE);
        assertFalse(AdShowChecker.canShowAdProvider("ChargeMonitor", admob));
        assertTrue(AdShowChecker.canShowAdProvider("ChargeMonitor", new AdProviderString("Think-Native")));
    }

    @Test
    public void adKeysAreReadPerRegionRangeAndSize() {
        adConfig(30, "ads_Enabled_ChargeMonitor_US", "YES",
                "ads_EnabledRange_OneTapBoost", "[0, 20]", "ads_Enabled_OneTapBoost", "YES",
                "ads_ProviderList_ChargeMonitor", "Admob-Native|Facebook-Banner$2|Think-Native",
                "ads_ProviderRange_Think-Native_ChargeMonitor", "[40, 99]",
                "ads_AdSize_Facebook-Banner$2_ChargeMonitor", "320, 50",
                "ads_DisabledVendorList_US", "Facebook");
        // The region suffix counts whatever its case.
        assertTrue(AdConfigHelper.isEnabled("ChargeMonitor", "us", 30));
        assertFalse(AdManager.getInstance().isPresenterEnabled("OneTapBoost"));

        AdProviderString[] providers = AdConfigManager.getInstance().dataProvider.getPlacements("ChargeMonitor");
        assertEquals(2, providers.length);
        assertEquals("Admob", providers[0].vendorName);
        assertEquals("Facebook-Banner", providers[1].providerName);
        assertEquals("Banner", providers[1].placementId);
        AdBannerSize size = AdConfigManager.getInstance().getAdSize("ChargeMonitor", providers[1]);
        assertEquals(320, size.width);
        assertEquals(50, size.height);

        // A refreshed disabled-vendor list takes effect at once.
        assertTrue(AdConfigManager.getInstance().isVendorEnabled("Facebook"));
        AdConfigManager.getInstance().dataProvider.refreshDailyState();
        assertFalse(AdConfigManager.getInstance().isVendorEnabled("Facebook"));
        assertTrue(AdConfigManager.getInstance().isVendorEnabled("Admob"));
    }

    @Test
    public void aPlacementReportsFailedWhenNoVendorFills() {
        adConfig(50, "ads_Enabled_ChargeMonitor", "YES",
                "ads_ProviderList_ChargeMonitor", "Admob-Banner|Admob-Native|Facebook-Native|Facebook-Banner",
                "ads_AdUnitId_Admob-Banner_ChargeMonitor", "ca-app-pub-1/1",
                "ads_AdSize_Admob-Banner_ChargeMonitor", "320,50",
                "ads_AdUnitId_Admob-Native_ChargeMonitor", "ca-app-pub-1/2",
                "ads_AdUnitId_Facebook-Native_ChargeMonitor", "fb_1",
                "ads_AdUnitId_Facebook-Banner_ChargeMonitor", "fb_2");
        AppConfig.setFirstInstallTime(app, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        final List<String> heard = new ArrayList<>();
        AdPresenterImpl presenter = chargeMonitorPresenter(activity, container, heard);
        presenter.loadAd(activity);
        assertTrue(presenter.isLoading());
        // The Audience Network loads end in the SDK's error callback: no server is reachable here.
        waitFor(() -> !heard.isEmpty());

        assertEquals(List.of("failed"), heard);
        assertFalse(presenter.isLoaded());
        assertFalse(presenter.showAd(activity).success);
        assertEquals(0, container.getChildCount());
        presenter.destroy(activity);
    }

    @Test
    public void interstitialsAreKeptWhileLoadingAndDroppedWhenNoneLoads() {
        String placement = "JunkCleanTaskResultEnterInterstitial";
        adConfig(50, "ads_Enabled_" + placement, "YES",
                "ads_ProviderList_" + placement, "Admob-Interstitial|Facebook-Interstitial",
                "ads_AdUnitId_Admob-Interstitial_" + placement, "ca-app-pub-1/3",
                "ads_AdUnitId_Facebook-Interstitial_" + placement, "fb_3");
        AppConfig.setFirstInstallTime(app, 0);
        AdManager manager = AdManager.getInstance();
        AdManager2 registry = AdManager2.getInstance(app);

        assertTrue(manager.loadInterstitialAd(app, placement));
        assertTrue(registry.adInstances.get(placement).isLoading());
        assertFalse(manager.loadInterstitialAd(app, placement));
        assertFalse(manager.showInterstitialAd(app, placement));

        waitFor(() -> registry.adInstances.get(placement) == null);
        assertFalse(manager.showInterstitialAd(app, placement));
        // Not configured: nothing is loaded.
        assertFalse(manager.loadInterstitialAd(app, "CpuCoolerTaskResultExitInterstitial"));
    }

    @Test
    public void aPreloadWalksTheProvidersAndReportsTheOutcome() {
        adConfig(50, "ads_Enabled_ChargeMonitor", "YES", "ads_PreloadEnabled", "YES",
                "ads_ProviderList_ChargeMonitor", "Admob-Native|Facebook-Native",
                "ads_AdUnitId_Admob-Native_ChargeMonitor", "ca-app-pub-1/2",
                "ads_AdUnitId_Facebook-Native_ChargeMonitor", "fb_1");
        AppConfig.setFirstInstallTime(app, 0);
        final List<String> heard = new ArrayList<>();
        AdManager manager = AdManager.getInstance();
        AdManager.PreloadListener started = manager.listener;
        manager.listener = new AdManager.PreloadListener() {
            @Override
            public void onPreloadStart(String placement) {
                heard.add("start " + placement);
            }

            @Override
            public void onPreloaded(String placement) {
                heard.add("preloaded " + placement);
            }

            @Override
            public void onPreloadFailed(String placement) {
                heard.add("failed " + placement);
            }
        };
        try {
            assertTrue(manager.preloadAd(app, "ChargeMonitor"));
            // A second preload within 30 s waits for the first.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertFalse(manager.preloadAd(app, "ChargeMonitor"));
            waitFor(() -> heard.size() == 2);
            assertEquals(List.of("start ChargeMonitor", "failed ChargeMonitor"), heard);
            assertNull(AdCache.getInstance().get("ChargeMonitor"));
            assertTrue(manager.preloadAd(app, "ChargeMonitor"));
        } finally {
            manager.listener = started;
        }
    }
}
