package com.alsato.boost.applock.service;

import static com.alsato.boost.BoostTests.installPackage;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.activity.RecommendToLockDialogActivity;
import com.android.launcher3.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dcmobile.welvelix.launcher.R;

/**
 * With app lock on: the installed apps worth locking are cached for a day; a newly installed app
 * is offered for locking, and an uninstalled locked app leaves the list through the clean job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecommendToLockTest.EnabledApplication.class)
public class RecommendToLockTest {

    public static class EnabledApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            AppLockPasswords.setPinPassword(this, "1234");
            AppLockSettings.setAppLockEnabled(this, true);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void launcherApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void appsAreRecommendedCachedOfferedOnInstallAndCleanedOnRemoval() {
        AppLockManager manager = AppLockManager.getInstance(app);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);

        // The launch found no cache and queued the job that fills it.
        assertNotNull(jobs.getPendingJob(180903));
        launcherApp("com.whatsapp");
        launcherApp("com.example.notes");
        Robolectric.buildService(RefreshInstalledRecommendToLockAppsCacheJobIntentService.class).create().get()
                .onHandleWork(new Intent());
        jobs.cancelAll();
        assertArrayEquals(new String[]{"com.whatsapp"}, manager.getRecommendedApps());
        assertNull(jobs.getPendingJob(180903));

        // A new app is offered for locking.
        installPackage(app, "com.example.game", "Game", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Intent offer = await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && RecommendToLockDialogActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals("Game", offer.getStringExtra("app_name"));
        ActivityController<RecommendToLockDialogActivity> host = Robolectric.buildActivity(RecommendToLockDialogActivity.class, offer).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(app.getString(R.string.toast_lock_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("com.example.game"), manager.getLockedPackageNames());
        assertTrue(host.get().isFinishing());

        // Uninstalled, it leaves the list.
        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertNotNull(await(() -> jobs.getPendingJob(180904)));
        Robolectric.buildService(CleanLockedAppDBJobIntentService.class).create().get().onHandleWork(new Intent());
        assertEquals(List.of(), manager.getLockedPackageNames());
    }
}
