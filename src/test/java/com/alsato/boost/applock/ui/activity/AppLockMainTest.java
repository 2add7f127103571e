package com.alsato.boost.applock.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.applock.AppLockTests.dialog;
import static com.alsato.boost.applock.AppLockTests.draw;
import static com.alsato.boost.applock.AppLockTests.nextIntent;
import static com.alsato.boost.applock.AppLockTests.press;
import static com.alsato.boost.applock.AppLockTests.row;
import static com.alsato.boost.applock.AppLockTests.serviceActions;
import static com.alsato.boost.applock.AppLockTests.tapTitleButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.res.R;
import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: the permission prompts, the app list (sections, lock and unlock, system
 * items, the header that turns app lock on), the advanced tab, the lock asked again after the
 * screen was left, and the developer reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppLockMainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The texts of the list's rows, top to bottom: header, section titles, item names. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            texts.add((name != null ? name : title).getText().toString());
        }
        return texts;
    }

    /** The row, after the next frame has laid the list out again (as before any tap). */
    private static View rowNamed(RecyclerView list, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(rows(list).indexOf(name));
    }

    @Test
    public void theMainScreenLocksAppsAndSystemItemsAndAsksForTheLockAfterBeingLeft() {
        installApp(app, "com.whatsapp", "WhatsApp");
        installApp(app, "com.example.notes", "Notes");
        AppLockPasswords.setPatternPassword(app, "0123");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);

        // No usage access yet: the screen asks for it first and sends the user to the system page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<AppLockMainActivity> controller = Robolectric.buildActivity(AppLockMainActivity.class).setup();
        AppLockMainActivity main = controller.get();
        press(dialog(main, "GrantUsageAccessDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("GrantUsageAccessDialogFragment"));
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        // App lock is off: the header offers it and the rows are masked and do nothing.
        RecyclerView list = main.findViewById(R.id.rv_apps);
        waitFor(() -> rows(list).size() == 9);
        assertEquals(List.of(main.getString(R.string.header_msg_enable_applock), "Suggested", "WhatsApp", "System",
                main.getString(R.string.item_text_incoming_call), "Recent tasks", "App installer", "Other", "Notes"), rows(list));
        assertEquals(View.VISIBLE, rowNamed(list, "WhatsApp").findViewById(R.id.v_mask).getVisibility());
        rowNamed(list, "WhatsApp").performClick();
        assertEquals(Collections.emptyList(), AppLockManager.getInstance(app).getLockedPackageNames());
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        waitFor(() -> rows(list).size() == 8);
        assertTrue(AppLockSettings.isAppLockEnabled(app));
        assertTrue(serviceActions(app, AppLockMonitorService.class).contains("start_monitor"));
        assertEquals(View.GONE, rowNamed(list, "WhatsApp").findViewById(R.id.v_mask).getVisibility());

        // Tapping an app locks it, tapping again unlocks it; the recent tasks item turns on and off.
        rowNamed(list, "WhatsApp").performClick();
        assertEquals(List.of("com.whatsapp"), AppLockManager.getInstance(app).getLockedPackageNames());
        rowNamed(list, "WhatsApp").performClick();
        assertEquals(Collections.emptyList(), AppLockManager.getInstance(app).getLockedPackageNames());
        rowNamed(list, "Notes").performClick();
        rowNamed(list, "Recent tasks").performClick();
        assertTrue(AppLockSettings.isRecentTasksLockEnabled(app));
        rowNamed(list, "Recent tasks").performClick();
        assertFalse(AppLockSettings.isRecentTasksLockEnabled(app));
        // The installer lock needs a security question first.
        rowNamed(list, "App installer").performClick();
        press(dialog(main, "SetSecurityQuestionOrEmailDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        nextIntent(main, SecurityQuestionActivity.class);
        assertFalse(AppLockSettings.isInstallerLockEnabled(app));

        // The list is read again on return: Notes now in "Locked".
        controller.pause().stop().restart().resume();
        waitFor(() -> rows(list).contains("Locked"));
        assertEquals(List.of("Locked", "Notes", "Suggested", "WhatsApp"), rows(list).subList(1, 5));

        // The advanced tab: no front camera here, so only the disguise lock, whose guide comes first.
        View disguise = row(main, R.id.tl_advanced, 0);
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.tl_advanced)).getChildCount());
        disguise.performClick();
        assertTrue(nextIntent(main, DisguiseLockGuideActivity.class).getBooleanExtra("should_open_disguise_lock_after_done", false));
        // The title bar's settings button.
        tapTitleButton(main, 1);
        nextIntent(main, AppLockSettingsActivity.class);

        // Left for a while: the pattern is asked on return (purpose 4), and once drawn not again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        Intent verify = nextIntent(main, ConfirmLockPatternActivity.class);
        assertEquals(4, verify.getIntExtra("purpose", 0));
        ConfirmLockPatternActivity confirm = Robolectric.buildActivity(ConfirmLockPatternActivity.class, verify).setup().get();
        draw(confirm.findViewById(R.id.pattern_lock_view), 0, 1, 2, 3);
        assertTrue(confirm.isFinishing());
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The developer screen's reset (its entry in the clean-lib developer screen) clears it all.
        AppLockDeveloperActivity developer = Robolectric.buildActivity(AppLockDeveloperActivity.class).setup().get();
        row(developer, R.id.tl_main, 0).performClick();
        assertEquals("Cleared!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> AppLockManager.getInstance(app).getLockedPackageNames().isEmpty());
        assertFalse(AppLockSettings.isAppLockEnabled(app));
        assertNull(AppLockSettings.getPatternPassword(app));
        assertTrue(serviceActions(app, AppLockMonitorService.class).contains("stop_monitor"));
    }
}
