/*
 * Supplies the shortcut name, icon and target for ShortcutActivity. The target,
 * WorkspaceSettingActivity, finishes as soon as it is created.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;

import dcmobile.welvelix.launcher.R;

/**
 * 创建 桌面设置的快捷方式Activity
 */
public class CreateWorkspaceSettingShortcutActivity extends ShortcutActivity {
    @Override
    protected final void configureShortcut(Context context) {
        this.shortcutNameRes = R.string.t9;
        this.shortcutIconRes = R.drawable.a_;
        this.shortcutIntent = new Intent(context, WorkspaceSettingActivity.class);
    }
}
