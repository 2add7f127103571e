package com.welvelix.common.runtimepermissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welvelix.common.runtimepermissionguide.control.AlwaysDeniedHelper;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();

    private final RuntimePermissionManager manager = new RuntimePermissionManager(app, R.string.permission_group_camera);

    private RuntimePermissionRequestActivity request(String... permissions) {
        manager.registerReceiver();
        manager.requestPermissions(permissions, results::add);
        Intent launched = shadowOf(app).getNextStartedActivity();
        RuntimePermissionRequestActivity activity =
                Robolectric.buildActivity(RuntimePermissionRequestActivity.class, launched).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapGrant(RuntimePermissionRequestActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SuggestGrantRuntimePermissionDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedAndDeniedResultsReachTheListener() {
        RuntimePermissionRequestActivity activity = request(Manifest.permission.CAMERA);
        tapGrant(activity);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(11145, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Denied with no rationale: "don't ask again", so the group is remembered as always denied.
        RuntimePermissionRequestActivity second = request(Manifest.permission.READ_PHONE_STATE);
        tapGrant(second);
        second.onRequestPermissionsResult(11145, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
        assertTrue(AlwaysDeniedHelper.isAlwaysDenied(app, PermissionGroup.PHONE));
    }

    @Test
    public void alreadyGrantedPermissionsAnswerAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RuntimePermissionRequestActivity activity = request(Manifest.permission.CAMERA);
        assertTrue(activity.isFinishing());
        assertEquals(List.of(true), results);
    }

    @Test
    public void anAlwaysDeniedGroupOpensSettingsWithTheGuideOverIt() {
        AlwaysDeniedHelper.setAlwaysDenied(app, PermissionGroup.STORAGE, true);
        RuntimePermissionRequestActivity activity = request(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapGrant(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimePermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        RuntimePermissionGuideActivity guideActivity =
                Robolectric.buildActivity(RuntimePermissionGuideActivity.class, guide).setup().get();
        android.widget.TextView permission = guideActivity.findViewById(R.id.tv_permission);
        assertTrue(permission.getText().toString().contains(app.getString(R.string.permission_group_storage)));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
        assertTrue(!AlwaysDeniedHelper.isAlwaysDenied(app, PermissionGroup.STORAGE));
    }
}
