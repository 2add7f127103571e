/*
 * Target of the workspace-setting shortcut. It does nothing beyond its base class's onCreate
 * before finishing.
 */
package com.android.launcher3.shortcuts.activity;

import android.os.Bundle;

import com.welvelix.common.activity.DialogActivity;

/**
 * 启动后立即关闭
 */
public class WorkspaceSettingActivity extends DialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
