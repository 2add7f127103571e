package com.android.launcher3.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;

import java.util.List;

/**
 * While an item is moved with accessibility, each cell of a page is a virtual view: the cells
 * that can take the item are listed and read out, and clicking one drops the item there.
 */
public abstract class TouchExplorationHelper extends ExploreByTouchHelper {
    protected final CellLayout layout;
    protected final BaseAccessibilityDelegate delegate;
    protected final Context context;
    private final Rect tempRect = new Rect();

    public TouchExplorationHelper(CellLayout layout) {
        super(layout);
        this.layout = layout;
        this.context = layout.getContext();
        this.delegate = (BaseAccessibilityDelegate) Launcher.getLauncher(context).accessibilityDelegate;
    }

    /** The cell that takes the item when the given cell is touched, or HOST_ID when none. */
    protected abstract int findFreeSpace(int index);

    /** What dropping into the cell does. */
    protected abstract String getItemDescription(int index);

    /** The cell's label. */
    protected abstract String getCellLabel(int index);

    @Override
    protected int getVirtualViewAt(float x, float y) {
        if (x < 0 || y < 0 || x > layout.getWidth() || y > layout.getHeight()) {
            return INVALID_ID;
        }
        int cellX = (int) (x * layout.getCountX() / Math.max(1, layout.getWidth()));
        int cellY = (int) (y * layout.getCountY() / Math.max(1, layout.getHeight()));
        cellX = Math.min(cellX, layout.getCountX() - 1);
        cellY = Math.min(cellY, layout.getCountY() - 1);
        return findFreeSpace(cellX + cellY * layout.getCountX());
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int count = layout.getCountX() * layout.getCountY();
        for (int i = 0; i < count; i++) {
            if (findFreeSpace(i) == i) {
                virtualViewIds.add(i);
            }
        }
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK && delegate.focusInfo != null) {
            String confirmation = getItemDescription(virtualViewId);
            delegate.handleAccessibleDrop(layout, virtualViewId % layout.getCountX(),
                    virtualViewId / layout.getCountX());
            layout.announceForAccessibility(confirmation);
            return true;
        }
        return false;
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        if (virtualViewId == INVALID_ID) {
            throw new IllegalArgumentException("Invalid virtual view id");
        }
        event.setContentDescription(getCellLabel(virtualViewId));
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        if (virtualViewId == INVALID_ID) {
            throw new IllegalArgumentException("Invalid virtual view id");
        }
        node.setContentDescription(getCellLabel(virtualViewId));
        adjustNodeBounds(virtualViewId, node);
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        node.setClickable(true);
        node.setFocusable(true);
    }

    /** The node's bounds: the cell in the page. */
    protected void adjustNodeBounds(int index, AccessibilityNodeInfoCompat node) {
        layout.cellToRect(index % layout.getCountX(), index / layout.getCountX(), tempRect);
        node.setBoundsInParent(tempRect);
    }
}
