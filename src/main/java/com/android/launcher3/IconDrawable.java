package com.android.launcher3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * An app icon; a disabled app's icon is drawn grey and faded.
 */
public class IconDrawable extends BitmapDrawable {
    private boolean disabled;

    public IconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsDisabled(boolean isDisabled) {
        if (disabled == isDisabled) {
            return;
        }
        disabled = isDisabled;
        if (isDisabled) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
            setAlpha(128);
        } else {
            setColorFilter(null);
            setAlpha(255);
        }
    }

    public boolean isDisabled() {
        return disabled;
    }
}
