package com.android.launcher3;

import android.content.Intent;

/**
 * A shortcut on the home screen or in a folder: a title, an icon and the intent it starts.
 */
public class WorkspaceItemInfo extends ItemInfoBase {
    public Intent intent;

    public WorkspaceItemInfo() {
        itemType = Settings2.Favorites.ITEM_TYPE_SHORTCUT;
    }

    /** A home-screen shortcut of an app. */
    public WorkspaceItemInfo(AppInfo app) {
        itemType = Settings2.Favorites.ITEM_TYPE_APPLICATION;
        intent = app.getIntent();
        title = app.title;
        contentDescription = app.contentDescription;
        iconBitmap = app.iconBitmap;
        user = app.user;
    }
}
