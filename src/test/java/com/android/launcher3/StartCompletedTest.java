package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.SingletonHelper;
import com.welvelix.common.MapConfigSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The start: the first install time, the lifecycle listeners on trim memory and going to the background, the launcher's remote config. */
@RunWith(RobolectricTestRunner.class)
public class StartCompletedTest {
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theStartStoresTheInstallTimeAndReadiesTheLaunchersRemoteConfig() {
        assertTrue(AppConfig.getFirstInstallTime(app) > 0);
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
    }
}
