/*
 * Sets the name R.string.vr, the icon R.drawable.a6 and an intent opening ScanJunkActivity, which
 * createShortcutIntent reads right after this runs.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;

import dcmobile.welvelix.launcher.R;

/**
 * 创建垃圾清理的快捷方式Activity
 */
public class CreateJunkCleanShortcutActivity extends ShortcutActivity {
    @Override
    protected final void configureShortcut(Context context) {
        this.shortcutNameRes = R.string.vr;
        this.shortcutIconRes = R.drawable.a6;
        this.shortcutIntent = new Intent(context, ScanJunkActivity.class);
    }
}
