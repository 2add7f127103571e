package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.alsato.boost.BoostManager;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.SingletonHelper;
import com.welvelix.common.MapConfigSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;


/** The start: the first install time, BoostInitializer's setup, the lifecycle listeners on trim memory and going to the background, the launcher's remote config. */
@RunWith(RobolectricTestRunner.class)
public class StartCompletedTest {
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theStartStoresTheInstallTimeAndReadiesTheLaunchersRemoteConfig() {
        assertTrue(AppConfig.getFirstInstallTime(app) > 0);
        // BoostInitializer: the boost config, the user's number, the unlock hub and the package receiver.
        assertEquals(Launcher.class, BoostManager.getInstance().config.getEnterActivityClass());
        int userNumber = AppConfig.getUserRandomNumber(app);
        assertTrue(userNumber >= 0 && userNumber < 100);
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < wrapper.intentFilter.countActions(); i++) {
                receivers.add(wrapper.broadcastReceiver.getClass().getSimpleName() + " " + wrapper.intentFilter.getAction(i));
            }
        }
        assertTrue(receivers.toString(), receivers.contains("UserPresentReceiver " + Intent.ACTION_USER_PRESENT));
        assertTrue(receivers.toString(), receivers.contains("PackageReceiver " + Intent.ACTION_PACKAGE_ADDED));
        MapConfigSource.awaitGtm();
        assertTrue(SingletonHelper.getInstance().isReady());
    }

    @Test
    public void trimMemoryAndGoingToTheBackgroundResetThePreferences() {
        AppConfig.setImportShortcutChecked(app, true);
        assertTrue(AppConfig.shouldShowGuide(app));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(AppConfig.shouldShowGuide(app));
        assertEquals(10, AppConfig.getVersionCode(app));
        assertFalse(AppConfig.isImportShortcutChecked(app));

        assertTrue(AppConfig.isFreshInstall(app));
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        launcher.pause().stop();
        assertFalse(AppConfig.isFreshInstall(app));
        assertTrue(AppConfig.getLastReportPvTime(app) > 0);
    }
}
