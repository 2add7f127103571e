package com.android.launcher3;

import android.graphics.Bitmap;

/**
 * An item with an icon. While the icon is the low-res one, the high-res one is loaded later.
 */
public class ItemInfoBase extends ItemInfo {
    public Bitmap iconBitmap;
    public boolean usingLowResIcon;
}
