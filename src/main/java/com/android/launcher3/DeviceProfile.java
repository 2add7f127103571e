package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The sizes the launcher lays itself out with, from the display.
 */
public class DeviceProfile {
    /** Columns of all apps, counting the A-Z index as one. */
    public final int allAppsNumCols;
    public final int availableWidthPx;
    public final int availableHeightPx;
    public final int allAppsCellHeightPx;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        availableWidthPx = metrics.widthPixels;
        availableHeightPx = metrics.heightPixels;
        allAppsNumCols = 5;
        allAppsCellHeightPx = Utilities.pxFromDp(96, metrics);
    }

    /** One all-apps cell: the width shared by the columns left of the index. */
    public Point getCellSize() {
        return new Point(availableWidthPx / allAppsNumCols, allAppsCellHeightPx);
    }
}
