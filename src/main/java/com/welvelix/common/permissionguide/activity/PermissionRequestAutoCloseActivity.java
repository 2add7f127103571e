/*
 * Sends the user to the system settings screen for one special permission, picked by the
 * "aola:permission" intent extra, and closes itself once they come back. onCreate maps that key to
 * a PermissionAction built by a factory. The first onResume calls start(), which opens the
 * settings page, shows a guide dialog for every action except notifications, and marks the action
 * started. run() then polls isGranted() every 100 ms on the main thread; when the grant appears it
 * starts this activity again and stops polling. A later onResume finds the action started and
 * finishes, and onDestroy clears the handler so polling cannot outlive the page.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseMvpActivity;

import dcmobile.welvelix.launcher.R;

import factory.InstanceFactory;

/**
 * 功能：跳转到权限设置页，轮询权限状态，授权后重新拉起本页面，再次回到本页面时关闭
 */
public class PermissionRequestAutoCloseActivity extends BaseMvpActivity<BasePresenter> implements Runnable {

    public static final int DEFAULT_STATE = 0;

    /**
     * One permission's check and settings jump. started is the only state onResume reads: false
     * means the settings page has not been opened yet, true means the user has already been sent
     * there.
     */
    public abstract static class PermissionAction {
        public boolean started = false;

        public abstract boolean isGranted();

        /**
         * Subclasses override this to open a settings screen; any exception they let escape
         * reaches onResume, which reports it to analytics and finishes.
         */
        public void start() throws Exception {
            started = true;
        }
    }

    /**
     * An inner class, so it uses the enclosing activity's context; its AppOpsManager field is
     * filled when the factory builds it in onCreate, after the activity has a base context.
     */
    public final class UsageStatsAction extends PermissionAction {
        public final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);

        @Override
        public boolean isGranted() {
            int mode;
            // From Q the unsafeCheckOpNoThrow form is used and earlier versions call checkOp. Only
            // MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED keeps the polling
            // going.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
            } else {
                mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        @Override
        public void start() throws Exception {
            Context context = PermissionRequestAutoCloseActivity.this;
            started = true;

            // Tries the explicit settings component first, using it only if the package manager
            // resolves it, and otherwise sends the plain usage-access action with the package URI.
            // If either launch throws, it retries the action without a URI; a failure there
            // propagates to onResume.
            try {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, uri);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppUsageAccessSettingsActivity"));
                if (context.getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, uri));
                }
            } catch (Exception e) {
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CommonGuideDialogActivity.launch(context, 4);
            } else {
                CommonGuideDialogActivity.launch(context, 3);
            }
        }
    }

    public final class OverlayAction extends PermissionAction {
        public final AppOpsManager appOpsManager = (AppOpsManager) PermissionRequestAutoCloseActivity.this.getSystemService(APP_OPS_SERVICE);

        @Override
        public boolean isGranted() {
            int mode;
            int uid = Process.myUid();
            String packageName = PermissionRequestAutoCloseActivity.this.getPackageName();
            // Same rule as usage stats: only MODE_ALLOWED is granted. Before Q checkOpNoThrow is
            // used, so a failed check returns a mode instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName);
            } else {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName);
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        @Override
        public void start() throws Exception {
            Context context = PermissionRequestAutoCloseActivity.this;
            started = true;
            // There is no fallback here: if no activity handles this action, startActivity throws
            // and onResume reports the failure and finishes.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CommonGuideDialogActivity.launch(context, 3);
            } else {
                CommonGuideDialogActivity.launch(context, 4);
            }
        }
    }

    /**
     * Registered only on R and later, where Environment.isExternalStorageManager is available.
     */
    public final class ManageAllFilesAction extends PermissionAction {
        @Override
        public boolean isGranted() {
            return Environment.isExternalStorageManager();
        }

        @Override
        public void start() throws Exception {
            Context context = PermissionRequestAutoCloseActivity.this;
            started = true;

            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppManageExternalStorageActivity"));
            // If the explicit settings activity does not resolve, it falls back to the implicit
            // action with CATEGORY_DEFAULT. Neither branch catches, so a failed launch reaches
            // onResume.
            if (context.getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent);
            } else {
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent1);
            }

            CommonGuideDialogActivity.launch(context, 4);
        }
    }

    /**
     * Registered only on S and later; each poll asks AlarmManager.canScheduleExactAlarms afresh.
     */
    public final class ExactAlarmAction extends PermissionAction {
        @Override
        public boolean isGranted() {
            return ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
        }

        @Override
        public void start() throws Exception {
            Context context = PermissionRequestAutoCloseActivity.this;
            started = true;

            context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
            CommonGuideDialogActivity.launch(context, 4);
        }
    }

    public final class NotificationAction extends PermissionAction {
        @Override
        public boolean isGranted() {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            return notificationManager.areNotificationsEnabled();
        }

        @Override
        public void start() throws Exception {
            started = true;
            Context context = PermissionRequestAutoCloseActivity.this;
            // From O it opens the app's notification settings through EXTRA_APP_PACKAGE and falls
            // back to the app details page if that launch throws; earlier versions go straight to
            // app details. Unlike the other actions, no guide dialog is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }
            } else {
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(localIntent);
            }
        }
    }

    /**
     * Maps each intent key to a factory for its action. The map is unmodifiable, and keys for
     * newer features exist only on SDK levels that support them, so an unsupported key makes
     * onCreate throw.
     */
    public final Map<String, InstanceFactory<PermissionAction>> permissionActions;

    /**
     * Only constructor references are stored here. The actions themselves are built in onCreate,
     * because their initializers call getSystemService, which needs the context the activity
     * receives after construction.
     */
    public PermissionRequestAutoCloseActivity() {
        Map<String, InstanceFactory<PermissionAction>> actions = new HashMap<>();
        actions.put("usage_stats", UsageStatsAction::new);
        actions.put("float_window", OverlayAction::new);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            actions.put("manage_all_file", ManageAllFilesAction::new);
        }

        actions.put("enable_notification", NotificationAction::new);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            actions.put("exact_alarm", ExactAlarmAction::new);
        }

        permissionActions = Collections.unmodifiableMap(actions);
    }

    /**
     * Main-looper handler that carries the 100 ms polling of run(); it is cleared in onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String permission;
    public PermissionAction action;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_permission_listen);

        // A tap anywhere on the root layout closes the page, and polling then ends through
        // onDestroy.
        findViewById(R.id.root).setOnClickListener(v -> finish());

        // Example: the extra "exact_alarm" on an SDK below S finds no factory, and the activity
        // crashes with the RuntimeException below; a missing extra looks up a null key and fails
        // the same way.
        permission = getIntent().getStringExtra("aola:permission");
        InstanceFactory<PermissionAction> actionF = permissionActions.get(permission);
        if (actionF == null) {
            throw new RuntimeException(String.format("permission[%s] is not support", permission));
        }
        action = actionF.get();
    }

    @Override
    public final void onDestroy() {
        // Drops any pending run() so polling cannot touch a destroyed activity; passing null
        // removes every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On the first resume started is false, so the settings screen opens and polling begins.
        // When the user returns, granted or not, started is true and the page closes.
        if (action.started) {
            finish();
        } else {
            try {
                action.start();
                // Polling begins only after start() succeeds. On failure the permission key is
                // reported and the page closes without polling.
                handler.postDelayed(this, 100L);
            } catch (Exception e) {
                Map<String, String> params = new HashMap<>();
                params.put("permission", permission);
                AnalyticsManager.getInstance().sendEvent("jump_to_permission_auto_close_failed", params);
                finish();
            }
        }

    }

    @Override
    public final void run() {
        // Runs every 100 ms until isGranted() returns true; after that the callback is not
        // reposted, so polling stops.
        if (action.isGranted()) {
            // 已授权：重新拉起本页面，onResume 中会关闭
            Intent intent = new Intent(this, PermissionRequestAutoCloseActivity.class);
            intent.putExtra("aola:permission", permission);
            startActivity(intent);
        } else {
            handler.postDelayed(this, 100L);
        }
    }
}
