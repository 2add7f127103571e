package com.welvelix.common.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.fragment.app.DialogFragment;
import androidx.startup.InitializationProvider;

import com.android.launcher3.Launcher;
import com.google.android.play.core.appupdate.PlayUpdatesForTests;
import com.google.android.play.core.install.InstallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import dcmobile.welvelix.launcher.R;

/** Google Play's flexible in-app update: the launcher asks for it; once downloaded, the app offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateByGPTest {

    private static void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                "dcmobile.welvelix.launcher", Process.myPid(), null);
        app.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(app));
    }

    @Test
    public void aDownloadedFlexibleUpdateIsOfferedInTheForegroundAndInstalledWhenTheUserConfirms() {
        // The process starts its providers before any screen, the start-up one among them.
        Robolectric.setupContentProvider(InitializationProvider.class, "dcmobile.welvelix.launcher.androidx-startup");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Google Play has a newer version: the launcher's start hands it to the update flow.
        PlayUpdatesForTests.reportAvailable(12);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Activity screen = home.get();
        UpdateByGPController controller = UpdateByGPController.Companion.getInstance();
        assertEquals(1, PlayUpdatesForTests.updateFlows(controller.getAppUpdateManager()));
        PlayUpdatesForTests.report(controller.getAppUpdateManager(), new InstallState(2, 10, 100));
        assertEquals(screen.getString(R.string.notification_message_downloading_new_version), ShadowToast.getTextOfLatestToast());

        // The download ends while the user is in another app: the offer waits for the app's return.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        PlayUpdatesForTests.report(controller.getAppUpdateManager(), new InstallState(11, 100, 100));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        home.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlexibleUpdateByGpDialogActivity.class.getName(), offer.getComponent().getClassName());
        FlexibleUpdateByGpDialogActivity dialogScreen = Robolectric.buildActivity(FlexibleUpdateByGpDialogActivity.class, offer)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) dialogScreen.getSupportFragmentManager()
                .findFragmentByTag("UpdateByGpFlexibleDialogFragment");
        dialog.requireView().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PlayUpdatesForTests.installRequests(controller.getAppUpdateManager()));
        assertTrue(dialogScreen.isFinishing());
    }
}
