package com.android.launcher3.accessibility;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.View.AccessibilityDelegate;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import com.android.launcher3.Workspace;
import com.android.launcher3.Utilities;

import dcmobile.welvelix.launcher.R;

/**
 * Accessibility delegate for Workspace which supports moving pages around.
 */
public final class WorkspaceAccessibilityDelegate extends AccessibilityDelegate {

    /**
     * Both actions are built once in the constructor, keyed by their own id, and reused for every
     * node info.
     */
    private final SparseArray<AccessibilityAction> actions = new SparseArray<>();
    private final Workspace workspace;

    public WorkspaceAccessibilityDelegate(Workspace workspace) {
        this.workspace = workspace;

        Context ctx = workspace.getContext();
        boolean isRtl = Utilities.isRtl(ctx.getResources());

        // Under RTL the two labels are swapped, but the index step each action performs stays the
        // same: R.id.a3 moves one page earlier and R.id.a4 one page later.
        actions.put(R.id.a3,
                new AccessibilityAction(R.id.a3, ctx.getText(
                        isRtl ? R.string.al : R.string.ak)));
        actions.put(R.id.a4,
                new AccessibilityAction(R.id.a4, ctx.getText(
                        isRtl ? R.string.ak : R.string.al)));
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (host != null) {
            // Focusing a page makes it current, then falls through to super so the default focus
            // handling still runs.
            if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                int pageId = workspace.indexOfChild(host);
                workspace.setCurrentPage(pageId);
            } else if (action == R.id.a4) {
                moveView(workspace.indexOfChild(host) + 1, host);
                return true;
            } else if (action == R.id.a3) {
                moveView(workspace.indexOfChild(host) - 1, host);
                return true;
            }
        }
        return super.performAccessibilityAction(host, action, args);
    }

    /**
     * Removal and re-insertion sit between the reordering calls. Focus is requested again after
     * the move so the moved page keeps accessibility focus at its new index.
     */
    private void moveView(int targetScreen, View host) {
        workspace.onStartReordering();
        workspace.removeView(host);
        workspace.addView(host, targetScreen);
        workspace.onEndReordering();
        workspace.announceForAccessibility(workspace.getContext()
                .getText(R.string.st));
        workspace.updateAccessibilityFlags();
        host.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        int screenId = workspace.indexOfChild(host);
        if (screenId < workspace.getChildCount() - 1  ) {
            info.addAction(actions.get(R.id.a4));
        }
        // Moving earlier is offered only above index numCustomPages(). With no custom pages,
        // page 0 gets no earlier move, and page 1 can move to 0.
        if (screenId > workspace.numCustomPages()) {
            info.addAction(actions.get(R.id.a3));
        }
    }
}
