package com.welvelix.common.ad.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.junkclean.ui.activity.CleanCommonDialogActivity;
import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.android.launcher3.Launcher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.ad.AdEngineTest;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import dcmobile.welvelix.launcher.R;

/** The promoted apps: served by a promotion server on this machine, as the setting names it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    private static final String CLOCK = "com.example.clock";
    private static final String LIST = "{\"version_tag\": \"v2\", \"region\": \"US\", \"promotion_apps\": [{"
            + "\"promotion_type\": 1, \"package_name\": \"" + CLOCK + "\", \"display_name\": \"Clock\","
            + "\"promotion_text\": \"Never late\", \"description\": \"An alarm clock\","
            + "\"app_icon_url\": \"%1$s/icon.png\", \"promotion_pic_url\": \"%1$s/pic.png\"}]}";
    /** A 1x1 PNG, for the icon and picture of the promoted app. */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private HttpServer server;
    private Application app;
    private AppPromotionController controller;

    @Before
    public void serveAndStart() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/promotion/promotion_apps", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            if (status == 200) {
                byte[] body = String.format(LIST, base()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
        });
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        MapConfigSource.awaitGtm();
        controller = AppPromotionController.getInstance(app);
        controller.prefs.putString(controller.context, AppPromotionController.KEY_SERVER_URL,
                base() + "/api/promotion/promotion_apps");
        controller.prefs.putLong(controller.context, "RefreshedTimeStamp", 0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> refresh() {
        final List<String> results = new ArrayList<>();
        controller.refreshPromotionApps(new AppPromotionController.PromotionAppsCallback() {
            @Override
            public void onFailure(String message) {
                results.add("failure " + message);
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }
        });
        await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void theListIsRefreshedFromTheServerAndKeptWhenUnchanged() {
        assertEquals(List.of("success"), refresh());
        assertEquals(1, queries.size());
        assertTrue(queries.get(0).contains("product_code=DCLauncher"));
        assertTrue(queries.get(0).contains("region=US"));
        List<AppPromotionController.PromotionApp> apps = controller.getPromotionApps();
        assertEquals(1, apps.size());
        assertEquals("Clock", apps.get(0).displayName);
        assertFalse(apps.get(0).installed);
        assertEquals(app.getString(R.string.get_it), apps.get(0).getItText);

        // Within a day the server is not asked again.
        assertEquals(List.of("success"), refresh());
        assertEquals(1, queries.size());

        // A day later the server answers 304: the list and its version stay.
        controller.prefs.putLong(controller.context, "RefreshedTimeStamp", System.currentTimeMillis() - 86_400_001L);
        status = 304;
        assertEquals(List.of("success"), refresh());
        assertEquals(2, queries.size());
        assertTrue(queries.get(1).contains("last_version_tag=v2"));
        assertEquals("Clock", controller.getPromotionApps().get(0).displayName);
        assertTrue(System.currentTimeMillis() - controller.prefs.getLong(controller.context, "RefreshedTimeStamp", 0) < 60_000);

        controller.prefs.putLong(controller.context, "RefreshedTimeStamp", 0);
        status = 500;
        assertEquals(List.of("failure response not successful"), refresh());
    }

    @Test
    public void aPromotedAppOpensInTheStoreAndItsInstallIsAttributed() {
        refresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPromotionController.PromotionApp clock = controller.getPromotionApps().get(0);
        controller.openPromotedApp(activity, clock);
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketUrlRedirectActivity.class.getName(), redirect.getComponent().getClassName());
        assertTrue(redirect.getStringExtra("OriginalUrl").startsWith("https://play.google.com/store/apps/details?id=" + CLOCK));
        assertEquals("Clock", redirect.getStringExtra("AppName"));
        assertTrue(redirect.getBooleanExtra("JumpPlayStoreDefault", false));
        assertTrue(controller.isPromotedRecently(CLOCK));

        // The app gets installed: Android tells the receiver, which attributes it to the click.
        installLauncherApp(CLOCK, "com.example.clock.Main");
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", CLOCK, null)));
        Pair<String, Bundle> installed = events.get(events.size() - 1);
        assertEquals("cross_promotion_installed", installed.first);
        assertEquals(CLOCK, installed.second.getString("package_name"));
        assertFalse(controller.isPromotedRecently(CLOCK));

        // Installed now, it is launched.
        clock = controller.getPromotionApps().get(0);
        assertTrue(clock.installed);
        controller.openPromotedApp(activity, clock);
        assertEquals(new ComponentName(CLOCK, "com.example.clock.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Hands a system broadcast to the app's manifest receivers for its action, as Android does.
     * (Robolectric registers manifest receivers by action only, so a broadcast with a package: data
     * URI never matches their filters.)
     */
    private void deliver(Intent intent) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(intent.getAction())) {
                receiver.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    private void installLauncherApp(String packageName, String activityName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, activityName);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void theAppWallListsThePromotedApps() {
        refresh();
        ThinkAppWallActivity wall = Robolectric.buildActivity(ThinkAppWallActivity.class,
                new Intent(app, ThinkAppWallActivity.class)).setup().get();
        RecyclerView apps = wall.findViewById(R.id.rv_apps);
        await(() -> apps.getAdapter().getItemCount() == 1);
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        TextView name = apps.getChildAt(0).findViewById(R.id.tv_display_name);
        assertEquals("Clock", name.getText().toString());
        Button getIt = apps.getChildAt(0).findViewById(R.id.btn_primary);
        assertEquals(app.getString(R.string.get_it), getIt.getText().toString());
        getIt.performClick();
        assertEquals(MarketUrlRedirectActivity.class.getName(),
                shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app as it ships: its container offers auto boost and the charge monitor and fills the ad placements (the charge report, the APK clean dialog) with promoted apps. */
    @Test
    public void theAppAsItShipsOffersItsFeaturesAndShowsAPromotedAppInTheChargeReport() {
        shadowOf(app).checkActivities(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Launcher.class.getName())).setup().get();
        EnableFeaturesActivity features = Robolectric.buildActivity(EnableFeaturesActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, features.findViewById(R.id.rl_auto_boost).getVisibility());
        assertEquals(View.VISIBLE, features.findViewById(R.id.rl_charge_monitor).getVisibility());

        ChargeMonitorActivity report = Robolectric.buildActivity(ChargeMonitorActivity.class,
                new Intent(app, ChargeMonitorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        await(() -> report.findViewById(R.id.tv_display_name) != null);
        assertEquals("Clock", ((TextView) report.findViewById(R.id.tv_display_name)).getText().toString());
        assertEquals("Never late", ((TextView) report.findViewById(R.id.tv_promotion_text)).getText().toString());
        Button cta = report.findViewById(R.id.btn_primary);
        assertEquals(app.getString(R.string.get_it), cta.getText().toString());
        cta.performClick();
        assertEquals(MarketUrlRedirectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A preload fetches the ad and its images ahead; the next presenter takes it ready.
        final List<String> preload = new ArrayList<>();
        AdManager.PreloadListener started = AdManager.getInstance().listener;
        AdManager.getInstance().listener = new AdManager.PreloadListener() {
            @Override
            public void onPreloadStart(String placement) {
            }

            @Override
            public void onPreloaded(String placement) {
                preload.add("preloaded");
            }

            @Override
            public void onPreloadFailed(String placement) {
                preload.add("failed");
            }
        };
        try {
            assertTrue(AdManager.getInstance().preloadAd(app, "ChargeMonitor"));
            await(() -> !preload.isEmpty());
            assertEquals(List.of("preloaded"), preload);
        } finally {
            AdManager.getInstance().listener = started;
        }
        final List<String> heard = new ArrayList<>();
        AdEngineTest.chargeMonitorPresenter(report, new FrameLayout(report), heard).loadAd(report);
        assertEquals(List.of("loaded Native"), heard);

        // The APK clean dialog shows it under the check mark once its fan has spun.
        CleanCommonDialogActivity apkCleaned = Robolectric.buildActivity(CleanCommonDialogActivity.class,
                new Intent("action_clean_apk")).setup().get();
        View dialog = ((DialogFragment) apkCleaned.getSupportFragmentManager()
                .findFragmentByTag("CleanCommonDialogFragment")).getDialog().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> dialog.findViewById(R.id.tv_display_name) != null);
        assertEquals("Clock", ((TextView) dialog.findViewById(R.id.tv_display_name)).getText().toString());
    }
}
