/*
 * Opens DeleteApkDialogActivity for one APK junk entry, passing its path, label and size plus the
 * isUpdate flag as intent extras. The activity is started from the application context, which is
 * why FLAG_ACTIVITY_NEW_TASK is added: starting an activity from a non-activity context without it
 * throws.
 */
package com.alsato.boost.junkclean.ui;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.junkclean.model.JunkFileEntry;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;

/**
 * 开启DeleteApkDialog的类。
 */
public final class DeleteApkDialogLauncher {
    /**
     * 显示删除APK的对话框。
     *
     * @param isUpdate 是否是升级APK的删除。
     */
    public static void startDeleteApkDialog(Context context, JunkFileEntry junkFileEntry,
                                            boolean isUpdate) {
        Context appContext = context.getApplicationContext();

        Intent intent = new Intent(appContext, DeleteApkDialogActivity.class);
        intent.putExtra("apk_path", junkFileEntry.path);
        intent.putExtra("app_name", junkFileEntry.label);
        intent.putExtra("apk_size", junkFileEntry.size);
        intent.putExtra("is_update", isUpdate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        appContext.startActivity(intent);
    }
}
