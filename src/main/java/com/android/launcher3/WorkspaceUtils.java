package com.android.launcher3;

import android.view.View;

import com.android.launcher3.shortcuts.DeepShortcutView;

/**
 * Helpers on the launcher's home screen.
 */
public final class WorkspaceUtils {
    private WorkspaceUtils() {
    }

    /**
     * Closes the views floating above the home screen, such as an app's shortcut menu; true when
     * one was open.
     */
    public static boolean closeOpenViews(Launcher launcher) {
        boolean closed = false;
        for (int i = launcher.dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = launcher.dragLayer.getChildAt(i);
            if (child instanceof DeepShortcutView) {
                launcher.dragLayer.removeViewAt(i);
                closed = true;
            }
        }
        return closed;
    }
}
