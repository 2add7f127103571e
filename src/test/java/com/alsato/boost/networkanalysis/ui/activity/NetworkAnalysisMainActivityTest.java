package com.alsato.boost.networkanalysis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.BoostTests;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class NetworkAnalysisMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Bytes received and sent so far by each uid, as Android's network-stats service reports them. */
    private static final Map<Integer, long[]> traffic = new ConcurrentHashMap<>();

    private static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getDeclaringClass() == Object.class ? (Object) System.identityHashCode(proxy) : answer.apply(method.getName(), args)));
    }

    private static NetworkStats.Entry entry(int uid, long[] bytes) {
        return new NetworkStats.Entry("wlan0", uid, 0, 0, 0, 0, 0, bytes[0], 1, bytes[1], 1, 0);
    }

    /** Android's network-stats service, which the host lacks. */
    private static void publishNetworkStats() {
        INetworkStatsSession session = fake(INetworkStatsSession.class, (name, args) -> {
            if (name.equals("getSummaryForAllUid")) {
                NetworkStats summary = new NetworkStats(0, traffic.size());
                traffic.forEach((uid, bytes) -> summary.insertEntry(entry(uid, bytes)));
                return summary;
            }
            if (name.equals("getHistoryIntervalForUid")) {
                NetworkStatsHistory history = new NetworkStatsHistory(3600_000L);
                long[] bytes = traffic.get((Integer) args[1]);
                if (bytes != null) {
                    history.recordData(0, 1000, entry((Integer) args[1], bytes));
                }
                return history;
            }
            return null;
        });
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class,
                fake(INetworkStatsService.class, (name, args) -> name.startsWith("openSession") ? session : null));
    }

    private void installApp(String packageName, String label, int uid, long rx, long tx) {
        BoostTests.installPackage(app, packageName, label, uid);
        if (rx + tx > 0) {
            traffic.put(uid, new long[]{rx, tx});
        }
        // Used in the last hour.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName,
                System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the list's animations end
        }
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText()
                    + (((CheckBox) row.findViewById(R.id.cb_select)).isChecked() ? " x" : ""));
        }
        return rows;
    }

    private String text(NetworkAnalysisMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNetworkItsSpeedAndTheAppsByTrafficAndStopsTheTickedOnes() throws Exception {
        shadowOf(app).checkActivities(true);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("\"HomeNet\"");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        // Without usage access: the network and the speed the sampler started at launch measures.
        ActivityController<NetworkAnalysisMainActivity> controller =
                Robolectric.buildActivity(NetworkAnalysisMainActivity.class).setup();
        NetworkAnalysisMainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_grant_usage).getVisibility());
        assertEquals("HomeNet", text(activity, R.id.tv_network_name));
        NetworkUsageTracker sampler = NetworkStatusHelper.getInstance(app).analyzer;
        ShadowTrafficStats.setTotalRxBytes((int) sampler.lastTotalRxBytes + 8 * 4096);
        await(() -> text(activity, R.id.tv_dps).startsWith("8"));
        assertEquals("8.0 KB/s", text(activity, R.id.tv_dps));

        // With usage access: the apps used in the last hour, those that used the network first,
        // the most traffic first; recommended apps last and not ticked.
        publishNetworkStats();
        installApp("com.example.idle", "Idle", 10101, 0, 0);
        installApp("com.example.mail", "Mail", 10102, 1000, 1000);
        installApp("com.example.video", "Video", 10103, 5000, 1000);
        installApp("com.whatsapp", "WhatsApp", 10104, 9000, 9000);
        ReflectionHelpers.setStaticField(NetworkUsageTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkStatusHelper.class, "instance", null);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.v_grant_usage).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rv_background_apps);
        await(() -> rows(list).size() == 4);
        traffic.get(10102)[0] += 2000;
        traffic.get(10103)[0] += 60_000;
        traffic.get(10104)[0] += 90_000;
        List<String> byTraffic = List.of("Video x", "Mail x", "Idle x", "WhatsApp");
        await(() -> rows(list).equals(byTraffic));
        assertEquals(byTraffic, rows(list));
        assertEquals("HomeNet", text(activity, R.id.tv_network_name));

        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.alsato.boost.main.service.FCAccessibilityService");
        list.getChildAt(2).performClick();
        assertEquals("Stop (2)", text(activity, R.id.btn_stop));
        activity.findViewById(R.id.btn_stop).performClick();
        Intent hibernate = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), hibernate.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
