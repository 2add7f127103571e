package com.alsato.boost.notificationclean.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanGuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void openLeadsToTheNotificationAccessSettingsWithTheHintAndEnablesTheFeatureOnceGranted() {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.NotificationAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);

        NotificationCleanGuideActivity guide = Robolectric.buildActivity(NotificationCleanGuideActivity.class).setup().get();
        idle(6000);
        guide.findViewById(R.id.btn_open_clean).performClick();
        assertFalse(NotificationCleanPrefs.isEnabled(app));
        ShadowActivity.IntentForResult access = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.intent.getAction());
        assertEquals(101, access.requestCode);
        assertTrue(NotificationCleanPrefs.shouldJumpToList(app));
        idle(200);
        Intent hint = shadowOf(guide).getNextStartedActivity();
        assertEquals(PermissionEnableGuideActivity.class.getName(), hint.getComponent().getClassName());

        // The hint over the settings screen slides away at the first touch.
        PermissionEnableGuideActivity hintActivity = Robolectric.buildActivity(PermissionEnableGuideActivity.class, hint)
                .setup().get();
        idle(1500);
        long t = SystemClock.uptimeMillis();
        hintActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1100);
        assertTrue(hintActivity.isFinishing());

        // Back from the settings with access granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.alsato.boost.main.service.NotificationMonitorService");
        shadowOf(guide).receiveResult(access.intent, Activity.RESULT_OK, null);
        assertTrue(NotificationCleanPrefs.isEnabled(app));
        assertEquals(NotificationCleanMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Closing the guide closes the list that opened it (result 102).
        NotificationCleanGuideActivity closed = Robolectric.buildActivity(NotificationCleanGuideActivity.class).setup().get();
        closed.findViewById(R.id.btn_close).performClick();
        assertEquals(102, shadowOf(closed).getResultCode());
    }
}
