package com.android.launcher3.shortcuts;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.launcher3.WorkspaceItemInfo;

/**
 * The shortcut menu of an app, opened above the launcher by a long press; its rows act on the
 * home-screen shortcut it holds. A folder's menu, opened by a tap, holds none.
 */
public class DeepShortcutView extends LinearLayout {
    private final WorkspaceItemInfo finalInfo;

    public DeepShortcutView(Context context, WorkspaceItemInfo finalInfo) {
        super(context);
        this.finalInfo = finalInfo;
        setOrientation(VERTICAL);
    }

    /** The shortcut that goes on the home screen. */
    public WorkspaceItemInfo getFinalInfo() {
        return finalInfo;
    }
}
