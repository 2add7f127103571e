package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder of the home screen and the shortcuts it holds.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<WorkspaceItemInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = Settings2.Favorites.ITEM_TYPE_FOLDER;
    }
}
