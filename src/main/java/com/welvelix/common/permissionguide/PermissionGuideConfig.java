package com.welvelix.common.permissionguide;

import android.graphics.drawable.Drawable;

/**
 * What the app tells the permission guides about itself: its name, the colour of the guide
 * pictures, its icon and the picture of its main screen. The app gives one to
 * {@link GuideManager#config} at start; the guide screens read it through {@link GuideAppInfo}.
 */
public abstract class PermissionGuideConfig {

    public abstract String getAppName();

    public abstract int getBackgroundColor();

    public abstract Drawable getIconDrawable();

    public abstract Drawable getGuideImage();
}
