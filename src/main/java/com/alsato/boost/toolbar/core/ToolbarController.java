/*
 * Turns the notification toolbar on or off. It saves the enabled flag in ToolbarPrefs, then starts
 * or stops ToolbarService. It is a lazily created singleton holding the application context, so
 * callers may pass any Context.
 */
package com.alsato.boost.toolbar.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.ServiceStarter;

public class ToolbarController {

    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarController sInstance;

    public Context context;

    private static final ThLogger logger = ThLogger.forClass(ToolbarController.class);

    /**
     * Double-checked locking on the volatile field creates a single instance; the context passed
     * on later calls is ignored.
     */
    public static ToolbarController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ToolbarController.class) {
                if (sInstance == null) {
                    sInstance = new ToolbarController(context);
                }
            }
        }
        return sInstance;
    }

    private ToolbarController(Context context) {
        this.context = context.getApplicationContext();
    }

    // 显示状态栏工具
    public final void showToolbar() {
        // The flag is written before the service is started and stays set even if starting fails.
        ToolbarPrefs.setNotificationToolbarEnabled(context, true);

        // 显示通知栏快捷方式
        Intent notificationIntent = new Intent(context, ToolbarService.class);
        ServiceStarter.getInstance(context).startService(notificationIntent, true);
    }

    // 隐藏通知栏工具
    public final void hideToolbar() {
        ToolbarPrefs.setNotificationToolbarEnabled(context, false);

        Intent intent = new Intent(context, ToolbarService.class);
        // Hiding twice only rewrites the flag; stopService returns false when the service is not
        // running.
        context.stopService(intent);
    }
}
