/*
 * Shows the lock as a full activity. setPackageName starts LockingScreenActivity with the package
 * name and disguise flag as extras. dismiss asks that activity to close by posting a DismissEvent
 * on the default EventBus, and isShowing reads the activity's static visible flag. The disguise
 * flag is read when the intent is built, so setDisguiseMode must be called before setPackageName
 * to affect that launch.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用普通Activity实现的锁屏
 */
public class DefaultLockingScreen implements LockingScreen {
    @SuppressWarnings("FieldCanBeLocal")
    private static final ThLogger log = ThLogger.forClass(DefaultLockingScreen.class);

    private Context context;

    private boolean disguiseLockMode = false;

    DefaultLockingScreen(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final void setPackageName(String packageName) {
        log.debug("==> showLockingScreen, packageName: " + packageName);

        Intent intent = new Intent(context, LockingScreenActivity.class);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package_name", packageName);
        intent.putExtra("disguise_lock_mode_enabled", disguiseLockMode);
        context.startActivity(intent);
    }

    @Override
    public final void dismiss() {
        log.debug("==> dismissLockingScreen");
        EventBus.getDefault().post(new DismissEvent());
    }

    @Override
    public final boolean isShowing() {
        return LockingScreenActivity.visible;
    }

    @Override
    public final void setDisguiseMode(boolean flag) {
        this.disguiseLockMode = flag;
    }

    @SuppressWarnings("WeakerAccess")
    public static final class DismissEvent {
    }
}
