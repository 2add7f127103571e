package com.android.launcher3.shortcuts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alsato.boost.applock.ui.activity.AppLockEntryActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.android.launcher3.guide.GuideActivity;
import com.android.launcher3.helper.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import dcmobile.welvelix.launcher.R;

/** The boost shortcuts: made for the home app's picker, and opened through the shortcut entry after the guide. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachCreatorAnswersThePickerWithItsShortcut() throws Exception {
        Map<Class<? extends ShortcutActivity>, Object[]> creators = Map.of(
                CreateAppLockShortcutActivity.class, new Object[]{R.string.v4, AppLockEntryActivity.class},
                CreateJunkCleanShortcutActivity.class, new Object[]{R.string.vr, ScanJunkActivity.class},
                CreateNotificationCleanShortcutActivity.class, new Object[]{R.string.vv, NotificationCleanMainActivity.class},
                CreatePhoneBoostActivity.class, new Object[]{R.string.vz, ScanMemoryActivity.class});
        for (Map.Entry<Class<? extends ShortcutActivity>, Object[]> creator : creators.entrySet()) {
            Activity activity = Robolectric.buildActivity(creator.getKey(), new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(app.getString((Integer) creator.getValue()[0]), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(((Class<?>) creator.getValue()[1]).getName(), shortcut.getComponent().getClassName());
            // The home app that pins it starts it.
            assertTrue(app.getPackageManager().getActivityInfo(shortcut.getComponent(), 0).exported);
        }
        // Opened any other way, a creator closes with no shortcut.
        Activity opened = Robolectric.buildActivity(CreateJunkCleanShortcutActivity.class).setup().get();
        assertTrue(opened.isFinishing());
        assertNull(shadowOf(opened).getResultIntent());
    }

    @Test
    public void theShortcutEntryShowsTheGuideFirstThenOpensTheFeatureOfItsCode() {
        Intent junk = new Intent(app, ShortcutEnterActivity.class).putExtra("from", 8);
        Activity entry = Robolectric.buildActivity(ShortcutEnterActivity.class, junk).setup().get();
        assertTrue(entry.isFinishing());
        Intent guide = shadowOf(entry).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_got_it).performClick();
        assertTrue(guideActivity.isFinishing());
        assertFalse(AppConfig.shouldShowGuide(app));

        Map<Integer, Class<?>> features = Map.of(4, AppLockEntryActivity.class, 8, ScanJunkActivity.class,
                16, NotificationCleanMainActivity.class, 32, ScanMemoryActivity.class);
        for (Map.Entry<Integer, Class<?>> feature : features.entrySet()) {
            entry = Robolectric.buildActivity(ShortcutEnterActivity.class,
                    new Intent(app, ShortcutEnterActivity.class).putExtra("from", feature.getKey())).setup().get();
            assertEquals(feature.getValue().getName(), started(entry));
        }
        entry = Robolectric.buildActivity(ShortcutEnterActivity.class, new Intent(app, ShortcutEnterActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
