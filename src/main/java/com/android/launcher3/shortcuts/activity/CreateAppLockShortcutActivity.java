/*
 * Sets the name R.string.v4, the icon R.drawable.a0 and an intent opening AppLockEntryActivity,
 * which createShortcutIntent reads right after this runs.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.ui.activity.AppLockEntryActivity;

import dcmobile.welvelix.launcher.R;

/**
 * 创建App Lock的快捷方式Activity
 */
public class CreateAppLockShortcutActivity extends ShortcutActivity {
    @Override
    protected final void configureShortcut(Context context) {
        this.shortcutNameRes = R.string.v4;
        this.shortcutIconRes = R.drawable.a0;
        this.shortcutIntent = new Intent(context, AppLockEntryActivity.class);
    }
}
