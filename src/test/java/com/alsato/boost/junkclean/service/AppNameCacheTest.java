package com.alsato.boost.junkclean.service;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;

import com.alsato.boost.common.app.PackageNameResolver;
import com.alsato.boost.junkclean.cache.AppNameResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The package-to-name cache follows installs: the app's package receiver, registered at start,
 * hands package broadcasts to the junk cache listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNameCacheTest {

    @Test
    public void installsFillTheNameCacheAndRemovalsEmptyIt() {
        Application app = RuntimeEnvironment.getApplication();
        installApp(app, "com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        PackageNameResolver resolver = new PackageNameResolver(app);
        waitFor(() -> "Notes".equals(resolver.getCachedNames().get("com.example.notes")));

        // Once the app is gone its name is still known, until the cleaning job runs.
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        assertEquals("Notes", new AppNameResolver(app).resolveName("com.example.notes"));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The junk cache listener's job id.
        waitFor(() -> scheduler.getPendingJob(180901) != null);
        assertEquals(CleanPackageToNameDBJobIntentService.class.getName(),
                scheduler.getPendingJob(180901).getService().getClassName());

        CleanPackageToNameDBJobIntentService service =
                Robolectric.buildService(CleanPackageToNameDBJobIntentService.class).create().get();
        service.onHandleWork(new Intent());
        assertFalse(resolver.getCachedNames().containsKey("com.example.notes"));
    }
}
