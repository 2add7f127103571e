package com.welvelix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Resources that the dialogs and title bar take from the current theme.
 */
public final class DialogThemeUtils {

    private DialogThemeUtils() {
    }

    /** The title area's background: the theme's primary colour. */
    public static int getTitleBackgroundResId(Context context) {
        return getColorResFromAttr(context, androidx.appcompat.R.attr.colorPrimary, R.color.th_primary);
    }

    /** The colour resource that the theme gives the attribute, or the default when it gives none. */
    public static int getColorResFromAttr(Context context, int attr, int defaultColorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultColorRes;
    }

    /** The drawable drawn at its own size, at least one pixel each way. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
