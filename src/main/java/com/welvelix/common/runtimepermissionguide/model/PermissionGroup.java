package com.welvelix.common.runtimepermissionguide.model;

import android.Manifest;

import com.welvelix.common.ui.R;

/**
 * The runtime permissions the app asks for, by the group that the system settings show them
 * under; "don't ask again" is remembered per group.
 */
public enum PermissionGroup {
    STORAGE("storage", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            R.string.permission_group_storage),
    PHONE("phone", new String[]{Manifest.permission.READ_PHONE_STATE},
            R.string.permission_group_phone),
    CAMERA("camera", new String[]{Manifest.permission.CAMERA}, R.string.permission_group_camera);

    public final String key;
    public final String[] permissions;
    public final int titleRes;

    PermissionGroup(String key, String[] permissions, int titleRes) {
        this.key = key;
        this.permissions = permissions;
        this.titleRes = titleRes;
    }
}
