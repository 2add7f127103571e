/*
 * Image view that shows an app's icon in a grid and upgrades it when a better icon arrives.
 * applyItemInfo draws the item's current bitmap and tags the view with the item. For a
 * low-resolution icon it starts a background load, which reports back through onIconDataChanged.
 */
package com.android.launcher3.setting.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconDrawable;
import com.android.launcher3.IconLoaderRegistry;
import com.android.launcher3.IconView;
import com.android.launcher3.ItemInfoBase;
import com.android.launcher3.graphics.HotseatDrawables;

import dcmobile.welvelix.launcher.R;

public class GridIconImageView extends AppCompatImageView
        implements IconView.OnTagChangedListener {

    /**
     * Holds the background icon load in progress for the current tag; it is cancelled whenever the
     * view is rebound.
     */
    private IconView.IconLoadHandle pendingLoad;

    public GridIconImageView(Context context) {
        super(context);
    }

    public GridIconImageView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public GridIconImageView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void applyItemInfo(AppInfo item) {
        if (item == null) {
            return;
        }

        Bitmap iconBmp = item.iconBitmap;
        IconDrawable drawable = HotseatDrawables.getInstance(getContext()).createIconDrawable(iconBmp, item);
        drawable.setIsDisabled(item.isDisabled());
        setImageDrawable(drawable);

        // When the item has no description, the view keeps whatever description it had before.
        if (item.contentDescription != null) {
            // Content description for accessibility, marked as disabled when the item is disabled
            setContentDescription(item.isDisabled() ?
                    getContext().getString(R.string.ji, item.contentDescription) : item.contentDescription);
        }
        setTag(item);

        // Cancelling first stops a load started for an earlier item from finishing after the view
        // has been rebound.
        if (pendingLoad != null) {
            pendingLoad.cancel();
            pendingLoad = null;
        }
        if (getTag() instanceof ItemInfoBase) {
            ItemInfoBase tag = (ItemInfoBase) getTag();
            if (tag.usingLowResIcon) {
                pendingLoad = IconLoaderRegistry.getInstance(getContext()).iconLoader.loadIconInBackground(this, tag);
            }
        }
    }

    @Override
    public final void onIconDataChanged(ItemInfoBase itemInfo) {
        // Identity check: if the view was rebound to another item in the meantime, the late result
        // is ignored.
        if (getTag() == itemInfo) {
            pendingLoad = null;
            if (itemInfo instanceof AppInfo) {
                applyItemInfo((AppInfo) itemInfo);
            }
        }
    }
}
