package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.launcher3.accessibility.CellLayoutAccessibilityHelper;
import com.android.launcher3.graphics.HotseatDrawables;

import dcmobile.welvelix.launcher.R;

/**
 * An app's icon with its name under it; the view's tag is the item it shows.
 */
public class BubbleTextView extends AppCompatTextView {
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromAppInfo(AppInfo info) {
        applyFromItem(info);
        IconDrawable icon = HotseatDrawables.getInstance(getContext()).createIconDrawable(info.iconBitmap, info);
        icon.setIsDisabled(info.isDisabled());
        setCompoundDrawables(null, icon, null, null);
    }

    /** A home-screen shortcut. */
    public void applyFromWorkspaceItem(WorkspaceItemInfo info) {
        applyFromItem(info);
        IconDrawable icon = HotseatDrawables.getInstance(getContext()).createIconDrawable(info.iconBitmap, null);
        setCompoundDrawables(null, icon, null, null);
    }

    /** A home-screen folder: the folder icon, and the folder's name (after its first app when untitled). */
    public void applyFromFolder(FolderInfo info) {
        setTag(info);
        String label = CellLayoutAccessibilityHelper.getViewLabel(this, getContext());
        setText(label);
        setContentDescription(label);
        Bitmap folder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_folder);
        setCompoundDrawables(null, HotseatDrawables.getInstance(getContext()).createIconDrawable(folder, null), null, null);
    }

    private void applyFromItem(ItemInfoBase info) {
        setText(info.title);
        setContentDescription(info.contentDescription != null ? info.contentDescription : info.title);
        setTag(info);
    }

    public void setLongPressTimeout(int timeout) {
        longPressTimeout = timeout;
    }

    public int getLongPressTimeout() {
        return longPressTimeout;
    }
}
