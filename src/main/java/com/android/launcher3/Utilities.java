package com.android.launcher3;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Small helpers on views and units.
 */
public final class Utilities {
    private Utilities() {
    }

    /**
     * Maps coord, given in the descendant's coordinates, into the ancestor's, through every
     * parent's position, scroll and scale; returns the combined scale.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor,
            int[] coord, boolean includeRootScroll) {
        ArrayList<View> ancestorChain = new ArrayList<>();
        float[] pt = {coord[0], coord[1]};
        View v = descendant;
        while (v != ancestor && v != null) {
            ancestorChain.add(v);
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        ancestorChain.add(ancestor);
        float scale = 1.0f;
        int count = ancestorChain.size();
        for (int i = 0; i < count - 1; i++) {
            View v0 = ancestorChain.get(i);
            if (v0 == null) {
                continue;
            }
            if (v0 != descendant || includeRootScroll) {
                pt[0] -= v0.getScrollX();
                pt[1] -= v0.getScrollY();
            }
            v0.getMatrix().mapPoints(pt);
            pt[0] += v0.getLeft();
            pt[1] += v0.getTop();
            scale *= v0.getScaleX();
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static float pxFromSp(float size, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics);
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
