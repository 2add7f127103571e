/*
 * Sets the name R.string.vv, the icon R.drawable.a8 and an intent opening
 * NotificationCleanMainActivity, which createShortcutIntent reads right after this runs.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;

import dcmobile.welvelix.launcher.R;

/**
 * 创建通知清理的快捷方式Activity
 */
public class CreateNotificationCleanShortcutActivity extends ShortcutActivity {
    @Override
    protected final void configureShortcut(Context context) {
        this.shortcutNameRes = R.string.vv;
        this.shortcutIconRes = R.drawable.a8;
        this.shortcutIntent = new Intent(context, NotificationCleanMainActivity.class);
    }
}
