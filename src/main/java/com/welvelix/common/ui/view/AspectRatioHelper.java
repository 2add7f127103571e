package com.welvelix.common.ui.view;

import android.view.View;

/**
 * Measure specs that keep a view at a width:height ratio.
 */
public final class AspectRatioHelper {

    private AspectRatioHelper() {
    }

    /**
     * With a fixed width, the height follows the ratio; otherwise, with a fixed height, the width
     * does. A ratio with a zero side, or two unfixed sides, leaves the specs as they are.
     */
    public static int[] calculateSize(int widthSpec, int heightSpec, int ratioWidth, int ratioHeight) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return new int[]{widthSpec, heightSpec};
        }
        if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
            int height = View.MeasureSpec.getSize(widthSpec) * ratioHeight / ratioWidth;
            return new int[]{widthSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            int width = View.MeasureSpec.getSize(heightSpec) * ratioWidth / ratioHeight;
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec};
        }
        return new int[]{widthSpec, heightSpec};
    }
}
