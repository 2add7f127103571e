package com.welvelix.common.permissionguide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * What the guide dialogs show of this app: its label, its icon, a picture of its screen (the
 * card the anti-killed guides draw in the recent-apps mock-up) and the colour of that mock-up.
 */
public final class GuideAppInfo {

    private final Context context;
    /** What the app said about itself; null until it gave it. */
    private final PermissionGuideConfig config;

    GuideAppInfo(Context context, PermissionGuideConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** The label the manifest gives the application. */
    public String getAppName() {
        if (config != null) {
            return config.getAppName();
        }
        PackageManager packageManager = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }

    /** The application's icon, or the system's default app icon when it has none. */
    public Drawable getIcon() {
        if (config != null) {
            return config.getIconDrawable();
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadIcon(context.getPackageManager());
    }

    public Drawable getScreenshot() {
        if (config != null) {
            return config.getGuideImage();
        }
        return AppCompatResources.getDrawable(context, R.drawable.img_vector_main_screen_pg);
    }

    public int getBackgroundColor() {
        if (config != null) {
            return config.getBackgroundColor();
        }
        return ContextCompat.getColor(context, R.color.permission_slides_background);
    }
}
