/*
 * Sets the name R.string.vz, the icon R.drawable.a9 and an intent opening ScanMemoryActivity,
 * which createShortcutIntent reads right after this runs.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;

import dcmobile.welvelix.launcher.R;

/**
 * 创建手机加速的快捷方式Activity
 */
public class CreatePhoneBoostActivity extends ShortcutActivity {
    @Override
    protected final void configureShortcut(Context context) {
        this.shortcutNameRes = R.string.vz;
        this.shortcutIconRes = R.drawable.a9;
        this.shortcutIntent = new Intent(context, ScanMemoryActivity.class);
    }
}
