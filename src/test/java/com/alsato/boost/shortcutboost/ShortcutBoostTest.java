package com.alsato.boost.shortcutboost;

import static com.alsato.boost.BoostTests.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.shortcutboost.business.ShortcutCreator;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.android.launcher3.ModelWriter;
import com.android.launcher3.WorkspaceItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/** One-tap boost: its shortcut pinned (or broadcast to the home screen), the boost it opens and its result. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutBoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper, its clock going on, until the view shows (about 20 s of waiting at most). */
    private static void waitUntilShown(View view) throws InterruptedException {
        for (int i = 0; i < 400 && view.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void thePinnedShortcutBoostsTheRunningAppsThenFindsThePhoneHealthy() throws Exception {
        installApp(app, "com.example.game", "Game");
        installApp(app, "com.example.chat", "Chat");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, new String[]{"com.example.game"})));
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.chat",
                System.currentTimeMillis() - 60_000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        ShortcutCreator.addShortcut(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // The home app tells the app that the shortcut is pinned.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> intent.getComponent() != null
                && ShortcutReceiver.class.getName().equals(intent.getComponent().getClassName())));

        ActivityController<ShortcutBoostActivity> controller = Robolectric.buildActivity(ShortcutBoostActivity.class, shortcut).setup();
        ShortcutBoostActivity boost = controller.get();
        waitUntilShown(boost.findViewById(R.id.ll_result_view));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.ll_freed_memory).getVisibility());
        assertEquals("2 apps", ((TextView) boost.findViewById(R.id.tv_result)).getText().toString());
        assertTrue(BoostTimeStore.getLastBoostTime(app) > 0);

        // Tapped again right after: nothing left to boost.
        controller.newIntent(shortcut);
        waitUntilShown(boost.findViewById(R.id.tv_already_healthy));
        assertEquals(View.GONE, boost.findViewById(R.id.ll_freed_memory).getVisibility());
    }

    @Test
    public void theLegacyShortcutBroadcastPutsTheBoostOnTheHomeScreen() {
        ShortcutCreator.addShortcutLegacy(app);
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkspaceItemInfo> items = new ModelWriter(app).loadWorkspaceItems();
        assertEquals(1, items.size());
        assertEquals(app.getString(R.string.boost), items.get(0).title.toString());
        assertEquals(ShortcutBoostActivity.class.getName(), items.get(0).intent.getComponent().getClassName());
    }
}
