package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconDrawable;
import com.android.launcher3.allapps.ScrollBackgroundDrawable;

import dcmobile.welvelix.launcher.R;

/**
 * Makes the launcher's drawables: app icons and the background of an all-apps search that
 * found nothing.
 */
public final class HotseatDrawables {
    private static HotseatDrawables instance;
    private final Context context;
    private final int iconSize;

    private HotseatDrawables(Context context) {
        this.context = context.getApplicationContext();
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
    }

    public static synchronized HotseatDrawables getInstance(Context context) {
        if (instance == null) {
            instance = new HotseatDrawables(context);
        }
        return instance;
    }

    public static void ensureInitialized(Context context) {
        getInstance(context);
    }

    /** The icon drawable of an app, at the launcher's icon size. */
    public IconDrawable createIconDrawable(Bitmap icon, AppInfo info) {
        IconDrawable drawable = new IconDrawable(context.getResources(), icon);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return drawable;
    }

    public static ScrollBackgroundDrawable getSearchBackground(Context context) {
        return new ScrollBackgroundDrawable(context.getResources().getDrawable(R.drawable.all_apps_search_empty));
    }

    /** Draws any drawable into a bitmap of its own size (48 px when it has none). */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
