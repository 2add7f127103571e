package com.alsato.boost.phoneboost.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.layOut;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.runUntil;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.res.R;
import com.welvelix.common.permissionguide.activity.PermissionRequestAutoCloseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ScanMemoryActivity startFromJump() {
        shadowOf(app).checkActivities(true);
        assertTrue(FeatureJumpHelper.handleJumpIntent(app, new Intent("action_jump_feature_page_phone_booster")));
        return Robolectric.buildActivity(ScanMemoryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void runApps() {
        installApp(app, "com.example.game", "Game");
        installApp(app, "com.example.chat", "Chat");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("com.example.chat", 4322, new String[]{"com.example.chat"})));
    }

    /** The result screen that the clean screen hands over to, and what it is told to say. */
    private static String resultMessage(CleanMemoryActivity cleaning) {
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = shadowOf(cleaning).getNextStartedActivity()) != null);
        assertEquals(TaskResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertEquals(2, result[0].getIntExtra("source", 0));
        return result[0].getStringExtra("message");
    }

    @Test
    public void boostJumpListsTheRunningAppsAndKillsTheSelected() {
        runApps();
        ScanMemoryActivity scan = startFromJump();
        RecyclerView list = scan.findViewById(R.id.rv_running_apps);
        Button boost = scan.findViewById(R.id.btn_boost);
        runUntil(() -> boost.getVisibility() == View.VISIBLE);
        layOut(scan);
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(scan.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Boost 2 apps", boost.getText().toString());
        String kept = text(list.getChildAt(0), R.id.tv_app_name);
        list.getChildAt(0).performClick();
        assertEquals("Boost 1 app", boost.getText().toString());

        boost.performClick();
        assertTrue(scan.isFinishing());
        CleanMemoryActivity cleaning = Robolectric.buildActivity(CleanMemoryActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        assertEquals("1 app closed", resultMessage(cleaning));
        String killed = shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
        assertEquals("Game".equals(kept) ? "com.example.chat" : "com.example.game", killed);
        assertFalse(PhoneBoostManager.getInstance(app).boostManager.needBoost());
    }

    @Test
    public void withoutUsageAccessTheScanAsksForIt() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        runApps();
        ScanMemoryActivity scan = startFromJump();
        View grant = scan.findViewById(R.id.v_grant_permission);
        runUntil(() -> grant.getVisibility() == View.VISIBLE);
        grant.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("AskForUsageAccessDialogFragment");
        ask.getDialog().findViewById(R.id.btn_positive).performClick();
        Intent guide = shadowOf(scan).getNextStartedActivity();
        assertEquals(PermissionRequestAutoCloseActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("usage_stats", guide.getStringExtra("aola:permission"));
    }

    @Test
    public void withNothingToBoostTheMemoryIsOptimized() {
        ScanMemoryActivity scan = startFromJump();
        runUntil(scan::isFinishing);
        Intent clean = shadowOf(scan).getNextStartedActivity();
        assertTrue(clean.getBooleanExtra("no_need_to_clean_memory", false));
        CleanMemoryActivity cleaning = Robolectric.buildActivity(CleanMemoryActivity.class, clean).setup().get();
        assertEquals(cleaning.getString(R.string.text_memory_is_optimized), resultMessage(cleaning));
    }
}
