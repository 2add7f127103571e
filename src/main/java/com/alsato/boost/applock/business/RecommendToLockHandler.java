/*
 * Responds to package install and removal events. onPackageAdded may offer to lock a new app by
 * opening RecommendToLockDialogActivity. It does so only when app lock and the recommend-new-apps
 * setting are both on and the package is not this app. onPackageRemoved queues a cleanup of the
 * locked-app table while app lock is on. Each callback returns true only when it has posted the
 * dialog start.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.applock.ui.activity.RecommendToLockDialogActivity;
import com.alsato.boost.common.callback.PackageChangeNotifier;
import com.welvelix.common.ThLogger;

public class RecommendToLockHandler implements PackageChangeNotifier.PackageChangeListener {

    private static final ThLogger logger = ThLogger.forClass(RecommendToLockHandler.class);
    /**
     * Bound to the looper of the thread that constructs this handler, and the dialog start is
     * posted there.
     */
    private Handler handler = new Handler();

    @Override
    public final boolean onPackageAdded(Context context, String packageName, boolean isAdd) {
        // The dialog is considered only when isAdd is false. With isAdd true it returns false
        // without any checks.
        return !isAdd && showRecommendDialog(context, packageName);

    }

    @Override
    public final boolean onPackageReplaced(Context context, String packageName, boolean isAdd) {
        return false;
    }

    @Override
    public final boolean onPackageRemoved(Context context, String packageName, boolean isAdd) {
        // A removed app leaves its row in the locked list; the clean job drops rows of apps that
        // are no longer installed.
        if (AppLockSettings.isAppLockEnabled(context)) {
            CleanLockedAppDBJobIntentService.enqueueClean(context);
        }
        return false;
    }

    private boolean showRecommendDialog(final Context context, final String packageName) {
        boolean shouldShow = AppLockSettings.isAppLockEnabled(context);
        if (!shouldShow) {
            return false;
        }

        if (context.getPackageName().equals(packageName)) {
            return false;
        }

        shouldShow = AppLockSettings.shouldRecommendToLockNewApps(context);
        if (shouldShow) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            String appName = null;
            try {
                // getApplicationInfo throws when the package is not found, and the error is
                // logged. A missing or empty label falls back to "?".
                appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
            } catch (Exception e) {
                logger.error(e);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = "?";
            }

            final String finalAppName = appName;
            // Returns true as soon as the start is posted, before the activity opens.
            // FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application context.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context1 = context.getApplicationContext();
                    Intent intent = new Intent(context1, RecommendToLockDialogActivity.class);
                    intent.putExtra("app_name", finalAppName);
                    intent.putExtra("package_name", packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context1.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }
}
