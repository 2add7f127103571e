package com.android.launcher3.accessibility;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Settings2;
import com.android.launcher3.WorkspaceItemInfo;

import java.util.ArrayList;

import dcmobile.welvelix.launcher.R;

/**
 * The launcher's accessibility actions on its items: an app of all apps can be added to the home
 * screen (R.id.i), and a home-screen item moved to another cell (R.id.move), whose cells then
 * take it as virtual views until one is chosen.
 */
public class BaseAccessibilityDelegate extends View.AccessibilityDelegate {

    public enum FocusType {
        ICON, FOLDER, WIDGET
    }

    /** The item being moved with accessibility. */
    public static final class FocusInfo {
        public final FocusType type;
        public final ItemInfo info;
        public final View item;

        public FocusInfo(FocusType type, ItemInfo info, View item) {
            this.type = type;
            this.info = info;
            this.item = item;
        }
    }

    protected final SparseArray<AccessibilityAction> actions = new SparseArray<>();
    protected final Launcher launcher;
    public FocusInfo focusInfo;

    public BaseAccessibilityDelegate(Launcher launcher) {
        this.launcher = launcher;
        actions.put(R.id.i, new AccessibilityAction(R.id.i, launcher.getText(R.string.action_add_to_workspace)));
        actions.put(R.id.move, new AccessibilityAction(R.id.move, launcher.getText(R.string.action_move)));
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        populateNodeInfo(host, info, false);
    }

    /** An app of all apps can go to the home screen; a home-screen item can move. */
    public void populateNodeInfo(View host, AccessibilityNodeInfo info, boolean dropTarget) {
        Object tag = host.getTag();
        if (tag instanceof AppInfo) {
            info.addAction(actions.get(R.id.i));
        } else if (tag instanceof WorkspaceItemInfo && !dropTarget) {
            info.addAction(actions.get(R.id.move));
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (host.getTag() instanceof ItemInfo && performShortcutAction(host, (ItemInfo) host.getTag(), action)) {
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }

    public boolean performShortcutAction(View host, ItemInfo item, int action) {
        if (action == R.id.i && item instanceof AppInfo) {
            final WorkspaceItemInfo info = new WorkspaceItemInfo((AppInfo) item);
            final int[] cell = new int[2];
            final long screenId = findSpaceOnWorkspace(info, cell);
            launcher.modelWriter.addItemToDatabase(info, Settings2.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
            ArrayList<ItemInfo> items = new ArrayList<>();
            items.add(info);
            launcher.bindItems(items, 0, items.size(), true);
            announceConfirmation(R.string.mf);
            return true;
        } else if (action == R.id.move && item instanceof WorkspaceItemInfo) {
            focusInfo = new FocusInfo(FocusType.ICON, item, host);
            CellLayout page = launcher.workspace.getPage(launcher.workspace.getCurrentPage());
            page.enableAccessibleDrag(true);
            announceConfirmation(R.string.action_move);
            return true;
        }
        return false;
    }

    /**
     * Puts the item being moved into the given cell of the page, and ends the move. Dropped on an
     * app or a shortcut, it makes a folder there that holds both; dropped on a folder, it joins it.
     */
    public void handleAccessibleDrop(CellLayout page, int cellX, int cellY) {
        if (focusInfo == null) {
            return;
        }
        page.enableAccessibleDrag(false);
        long screenId = launcher.workspace.indexOfChild(page);
        View target = page.getChildAt(cellX, cellY);
        if (target == null || target == focusInfo.item) {
            launcher.modelWriter.addItemToDatabase(focusInfo.info, Settings2.Favorites.CONTAINER_DESKTOP,
                    screenId, cellX, cellY);
        } else {
            FolderInfo folder;
            if (target.getTag() instanceof FolderInfo) {
                folder = (FolderInfo) target.getTag();
            } else {
                folder = new FolderInfo();
                launcher.modelWriter.addItemToDatabase(folder, Settings2.Favorites.CONTAINER_DESKTOP,
                        screenId, cellX, cellY);
                launcher.modelWriter.addToFolder((WorkspaceItemInfo) target.getTag(), folder);
            }
            launcher.modelWriter.addToFolder((WorkspaceItemInfo) focusInfo.info, folder);
        }
        focusInfo = null;
        launcher.reloadWorkspace();
        announceConfirmation(R.string.item_moved);
    }

    /**
     * The first free cell of the home screen in outCell; returns its page. When every page is
     * full, that is the first cell of a new page at the end.
     */
    protected long findSpaceOnWorkspace(ItemInfo info, int[] outCell) {
        long screenId = launcher.modelWriter.findFreeCell(outCell, Math.max(1, launcher.workspace.getChildCount()));
        if (screenId < 0) {
            launcher.workspace.addPage();
            screenId = launcher.workspace.getChildCount() - 1;
            outCell[0] = 0;
            outCell[1] = 0;
        }
        return screenId;
    }

    protected void announceConfirmation(int resId) {
        launcher.dragLayer.announceForAccessibility(launcher.getText(resId));
    }
}
