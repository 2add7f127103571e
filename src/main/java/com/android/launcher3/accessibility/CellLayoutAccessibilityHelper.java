package com.android.launcher3.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.WorkspaceItemInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.accessibility.BaseAccessibilityDelegate.FocusInfo;
import com.android.launcher3.accessibility.BaseAccessibilityDelegate.FocusType;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.AppInfo;
import com.android.launcher3.FolderInfo;

import dcmobile.welvelix.launcher.R;

/**
 * Helper class for making a cell layout accessible.
 */
public final class CellLayoutAccessibilityHelper extends TouchExplorationHelper {

    /**
     * Scratch buffers reused on every adjustNodeBounds call.
     */
    private final Rect rect = new Rect();
    private final int[] location = new int[2];

    public CellLayoutAccessibilityHelper(CellLayout cellLayout) {
        super(cellLayout);
    }

    @Override
    protected int findFreeSpace(int index) {
        int screenWidth = layout.getCountX();
        int screenHeight = layout.getCountY();
        int row = index % screenWidth;
        int col = index / screenWidth;

        FocusInfo pendingTarget = delegate.focusInfo;
        // A widget is never offered a cell when containerType is not 0.
        if (pendingTarget.type == FocusType.WIDGET && layout.containerType != 0) {
            return AccessibilityNodeProvider.HOST_VIEW_ID;
        }

        if (pendingTarget.type == FocusType.WIDGET) {
            int widthSpan = pendingTarget.info.spanX;
            int heightSpan = pendingTarget.info.spanY;
            // Tries each top-left corner whose span still covers the touched cell and returns the
            // first corner that is in bounds and fully vacant. A 2x2 widget at (3,1) tries (3,1),
            // (3,0), (2,1), then (2,0).
            for (int w = 0; w < widthSpan; w++) {
                for (int h = 0; h < heightSpan; h++) {
                    int x = row - w;
                    int y = col - h;
                    if (x < 0 || y < 0) {
                        continue;
                    }
                    boolean hasVacant = true;
                    // break leaves only the inner loop; hasVacant ends the outer one.
                    for (int i = x; i < x + widthSpan && hasVacant; i++) {
                        for (int j = y; j < y + heightSpan; j++) {
                            if (i >= screenWidth || j >= screenHeight || layout.isOccupied(i, j)) {
                                hasVacant = false;
                                break;
                            }
                        }
                    }
                    if (hasVacant) {
                        return x + y * screenWidth;
                    }
                }
            }
            return AccessibilityNodeProvider.HOST_VIEW_ID;
        } else {
            View child = layout.getChildAt(row, col);
            // An empty cell, or the cell of the item being moved, is always a valid target.
            if (child == null || child == pendingTarget.item) {
                return index;
            }
            // A folder may only go to an empty cell.
            if (pendingTarget.type == FocusType.FOLDER) {
                return AccessibilityNodeProvider.HOST_VIEW_ID;
            }

            // Other items may target cells holding an app, shortcut or folder. Any other tag
            // rejects.
            ItemInfo tag = (ItemInfo) child.getTag();
            if (tag instanceof AppInfo || tag instanceof FolderInfo
                    || tag instanceof WorkspaceItemInfo) {
                return index;
            } else {
                return AccessibilityNodeProvider.HOST_VIEW_ID;
            }
        }
    }

    @Override
    protected String getItemDescription(int index) {
        int row = index % layout.getCountX();
        int col = index / layout.getCountX();

        FocusInfo pendingTarget = delegate.focusInfo;
        View child = layout.getChildAt(row, col);
        if (child == null || child == pendingTarget.item) {
            return context.getString(R.string.ml);
        } else {
            ItemInfo tag = (ItemInfo) child.getTag();
            if (tag instanceof AppInfo || tag instanceof WorkspaceItemInfo) {
                return context.getString(R.string.kv);
            } else if (tag instanceof FolderInfo) {
                return context.getString(R.string.aw);
            }
        }
        // Tags other than app, shortcut or folder get an empty description.
        return "";
    }

    @Override
    protected void adjustNodeBounds(int index, AccessibilityNodeInfoCompat node) {
        super.adjustNodeBounds(index, node);
        DragLayer dragLayer = Launcher.getLauncher(layout.getContext()).dragLayer;
        location[0] = location[1] = 0;
        float relativeScale = Utilities.getDescendantCoordRelativeToAncestor(layout, dragLayer, location, false);
        node.getBoundsInParent(rect);
        rect.left = location[0] + (int) (rect.left * relativeScale);
        rect.right = location[0] + (int) (rect.right * relativeScale);
        rect.top = location[1] + (int) (rect.top * relativeScale);
        rect.bottom = location[1] + (int) (rect.bottom * relativeScale);
        node.setBoundsInScreen(rect);
    }

    @Override
    protected String getCellLabel(int index) {
        int row = index % layout.getCountX();
        int col = index / layout.getCountX();
        FocusInfo pendingTarget = delegate.focusInfo;
        View child = layout.getChildAt(row, col);
        if (child == null || child == pendingTarget.item) {
            return layout.getEmptyCellDescription(row, col);
        } else {
            return getViewLabel(child, context);
        }
    }

    /**
     * A shortcut is labelled by its title. A folder without a title is named after its lowest-rank
     * item; the first item wins on equal rank. An empty untitled folder falls to R.string.at with
     * an empty label. Other tags, including AppInfo, give "".
     */
    public static String getViewLabel(View child, Context context) {
        ItemInfo tag = (ItemInfo) child.getTag();
        if (tag instanceof WorkspaceItemInfo) {
            return context.getString(R.string.f9, tag.title);
        } else if (tag instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) tag;
            CharSequence label = folder.title;
            if (TextUtils.isEmpty(label)) {
                WorkspaceItemInfo minItem = null;
                for (WorkspaceItemInfo item : folder.contents) {
                    if (minItem == null || minItem.rank > item.rank) {
                        minItem = item;
                    }
                }
                if (minItem != null) {
                    CharSequence topApp = minItem.title;
                    return context.getString(R.string.au, topApp);
                }
            }
            return context.getString(R.string.at, label);
        }
        return "";
    }
}
