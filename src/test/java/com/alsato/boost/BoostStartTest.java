package com.alsato.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.chargemonitor.ChargeMonitorTest;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.alsato.boost.main.service.MainHelperService;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.android.launcher3.LauncherApplication;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BoostStartTest.ChargingToolbarOffApplication.class)
public class BoostStartTest {

    /** The app started while charging, with the toolbar off and no notification access. */
    public static class ChargingToolbarOffApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            ToolbarPrefs.setNotificationToolbarEnabled(this, false);
            ChargeMonitorPrefs.setChargeMonitorEnabled(this, true);
            ChargeMonitorTest.battery(this, 55, BatteryManager.BATTERY_PLUGGED_AC);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the package listeners heard, as "event package". */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private void await(int count) {
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One scenario: the charge monitor is a process-wide singleton, bound to the first test's app. */
    @Test
    public void theStartMonitorsTheChargeKeepsTheProcessAliveAndFansOutPackageChanges() {
        // A charge under way at start is monitored.
        assertNotNull(ChargeMonitorManager.getInstance(app).chargeStatusData);
        assertEquals(55, ChargeMonitorManager.getInstance(app).chargeStatusData.startBatteryPercent);

        // The keep-alive service, after the resident one that BoostInitializer names (the toolbar service).
        List<String> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(List.of(ToolbarService.class.getName(), MainService.class.getName()), started);

        // MainHelperService puts MainService in the foreground under its notification, then leaves.
        ServiceController<MainService> main = Robolectric.buildService(MainService.class).create();
        assertEquals(Service.START_STICKY, main.get().onStartCommand(null, 0, 1));
        MainHelperService helper = Robolectric.buildService(MainHelperService.class).create().startCommand(0, 1).get();
        assertEquals(180710, shadowOf(main.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(helper).isStoppedBySelf());
        assertTrue(shadowOf(helper).isForegroundStopped());

        // Package changes reach every listener; an add or remove that is part of a replace doesn't.
        PackageChangeNotifier.getInstance().listeners.add(new PackageChangeNotifier.PackageChangeListener() {
            @Override
            public boolean onPackageAdded(Context context, String packageName, boolean consumed) {
                return heard.add("added " + packageName);
            }

            @Override
            public boolean onPackageReplaced(Context context, String packageName, boolean consumed) {
                return heard.add("replaced " + packageName);
            }

            @Override
            public boolean onPackageRemoved(Context context, String packageName, boolean consumed) {
                return heard.add("removed " + packageName);
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        await(1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.game")));
        await(2);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        await(3);
        assertEquals(List.of("added com.example.game", "replaced com.example.game", "removed com.example.game"), heard);

        // The intervals come from remote config.
        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1, "clean_ChargeMonitorShowInterval", "10m");
        BoostManager.scheduleReminders(app);
        assertEquals(600000, ChargeMonitorPrefs.getShowChargeReportInterval(app));
        assertEquals(1800000, AutoBoostSettings.getAutoBoostInterval(app));
        MapConfigSource.restoreGtm();
    }
}
