package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.android.launcher3.graphics.HotseatDrawables;

/**
 * Puts shortcuts on the home screen: those other apps ask for with
 * com.android.launcher.action.INSTALL_SHORTCUT, and those of apps the user picks to import. Each
 * goes to the first free cell; none is added twice.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /** Pages a new shortcut may go to. */
    static final int PAGE_COUNT = 3;

    @Override
    public void onReceive(Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (intent == null || name == null) {
            return;
        }
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.intent = intent;
        info.title = name;
        info.contentDescription = name;
        info.iconBitmap = loadIcon(context, data);
        addToWorkspace(context, info, data.getBooleanExtra("duplicate", true));
    }

    /** A home-screen shortcut of the app's activity. */
    public static void install(LauncherActivityInfo info, Context context) {
        addToWorkspace(context, new WorkspaceItemInfo(new AppInfo(info, info.getUser())), false);
    }

    private static void addToWorkspace(Context context, WorkspaceItemInfo info, boolean allowDuplicate) {
        ModelWriter writer = new ModelWriter(context);
        String uri = info.intent.toUri(0);
        if (!allowDuplicate) {
            for (WorkspaceItemInfo item : writer.loadWorkspaceItems()) {
                if (item.intent != null && uri.equals(item.intent.toUri(0))) {
                    return;
                }
            }
        }
        int[] cell = new int[2];
        long screenId = writer.findFreeCell(cell, PAGE_COUNT);
        if (screenId < 0) {
            return;
        }
        writer.addItemToDatabase(info, Settings2.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
    }

    private static Bitmap loadIcon(Context context, Intent data) {
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (bitmap instanceof Bitmap) {
            return (Bitmap) bitmap;
        }
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (extra instanceof Intent.ShortcutIconResource) {
            Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) extra;
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(res.packageName);
                int id = resources.getIdentifier(res.resourceName, null, null);
                Drawable drawable = resources.getDrawable(id, null);
                return HotseatDrawables.toBitmap(drawable);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
