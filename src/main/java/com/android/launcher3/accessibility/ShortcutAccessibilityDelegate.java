package com.android.launcher3.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import com.android.launcher3.Launcher;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.WorkspaceItemInfo;
import com.android.launcher3.WorkspaceUtils;
import com.android.launcher3.notification.NotificationMainView;
import com.android.launcher3.shortcuts.DeepShortcutView;

import dcmobile.welvelix.launcher.R;

import java.util.ArrayList;

/**
 * Accessibility delegate for deep shortcut and notification views.
 */
public final class ShortcutAccessibilityDelegate extends BaseAccessibilityDelegate {

    /**
     * Registers R.id.t, which performShortcutAction handles by dismissing a notification view.
     */
    public ShortcutAccessibilityDelegate(Launcher launcher) {
        super(launcher);
        actions.put(R.id.t,
                new AccessibilityAction(R.id.t, launcher.getText(R.string.af)));
    }

    @Override
    public void populateNodeInfo(View host, AccessibilityNodeInfo info, boolean dropTarget) {
        // A child of a DeepShortcutView gets R.id.i. A notification view gets R.id.t only while
        // dismissable. dropTarget is ignored.
        if (host.getParent() instanceof DeepShortcutView) {
            info.addAction(actions.get(R.id.i));
        } else if (host instanceof NotificationMainView
                && ((NotificationMainView) host).isDismissable()) {
            info.addAction(actions.get(R.id.t));
        }
    }

    @Override
    public boolean performShortcutAction(final View host, ItemInfo itemInfo,
            int action) {
        if (action == R.id.i) {
            if (!(host.getParent() instanceof DeepShortcutView)) {
                return false;
            }
            final WorkspaceItemInfo finalInfo =
                    ((DeepShortcutView) host.getParent()).getFinalInfo();

            // findSpaceOnWorkspace fills the cell x and y here and returns the container. The
            // runnable captures both.
            final int[] targetDestination = new int[2];
            final long container = findSpaceOnWorkspace(itemInfo, targetDestination);

            // The database write, bind, closing of open views and announcement run together after
            // the workspace transition.
            final Runnable onAnimationEndRunnable = new Runnable() {
                @Override
                public void run() {
                    launcher.modelWriter.addItemToDatabase(finalInfo, -100L, container,
                            targetDestination[0], targetDestination[1]);

                    ArrayList<ItemInfo> items = new ArrayList<>();
                    items.add(finalInfo);
                    launcher.bindItems(items, 0, items.size(), true);

                    WorkspaceUtils.closeOpenViews(launcher);
                    announceConfirmation(R.string.mf);
                }
            };

            // When showWorkspace returns false, the runnable is run directly, so the shortcut is
            // still added without the animation.
            if (!launcher.showWorkspace(true, onAnimationEndRunnable)) { onAnimationEndRunnable.run();
            }

            return true;
        } else if (action == R.id.t) {
            // Hosts of the wrong type return false, leaving the action unhandled.
            if (!(host instanceof NotificationMainView)) {
                return false;
            }
            ((NotificationMainView) host).dismiss();
            announceConfirmation(R.string.q1);
            return true;
        }
        return false;
    }
}
