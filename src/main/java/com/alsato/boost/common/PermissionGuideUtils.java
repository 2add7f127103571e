/*
 * Wraps a shared permission-guide library for four permissions: notification, usage, accessibility
 * and overlay. Each has a lazily cached strategy that reports whether it is granted and can show a
 * guide screen. init registers this app's config (name, colours, icon, guide image) and the
 * permission type lists with the library's core. Each of the four show...Guide methods also
 * schedules a re-check one minute later and sends the result to analytics. When the permission is
 * still missing, it also sends an event with the device maker and SDK level.
 */
package com.alsato.boost.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;

import com.crashlytics.android.Crashlytics;

import com.welvelix.common.AppHolder;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.GuideManager;
import com.welvelix.common.permissionguide.PermissionGuideConfig;
import com.welvelix.common.permissionguide.PermissionGuideCore;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.permissionguide.strategy.PermissionStrategy;

import dcmobile.welvelix.launcher.R;

public final class PermissionGuideUtils {

    /**
     * Empty by default; init passes it to the core unchanged as the ignored list.
     */
    private static int[] ignoredPermissionTypes = new int[0];

    /**
     * init passes this to setPermissionTypes in the order written here.
     */
    private static int[] allPermissionTypes = new int[]{4, 3, 2, 1};

    /**
     * A second call finds a config already set and throws. The exception is caught and sent to
     * Crashlytics, so the app keeps running and the first config stays in effect.
     */
    public static void init(Context context) {
        try {
            PermissionGuideCore permissionGuideCore = PermissionGuideCore.getInstance();
            PermissionGuideConfig permissionGuideConfig = new AppPermissionGuideConfig(context);
            int[] allPermissionTypes = PermissionGuideUtils.allPermissionTypes;
            int[] ignoredPermissionTypes = PermissionGuideUtils.ignoredPermissionTypes;
            if (allPermissionTypes == null) {
                throw new IllegalStateException("allPermissionTypes can not be null");
            }
            GuideManager guideManager = permissionGuideCore.guideManager;
            if (guideManager.config != null) {
                throw new IllegalStateException("Avoid call init multiple times!");
            }
            // The config is assigned before the type lists, so a rejected second init leaves both
            // type lists untouched as well.
            guideManager.config = permissionGuideConfig;
            permissionGuideCore.ignoredPermissionTypes = ignoredPermissionTypes;
            permissionGuideCore.setPermissionTypes(allPermissionTypes);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * 通知栏权限
     */
    private static PermissionStrategy notificationGuide;
    /**
     * Caches the strategy after the first lookup; if getStrategy returns null, the field stays
     * null and the lookup repeats on the next call.
     */
    private static PermissionStrategy getNotificationGuide() {
        if (notificationGuide == null) {
            notificationGuide = GuideManager.getInstance().getStrategy(5);
        }
        return notificationGuide;
    }
    /**
     * A grant state of 1 means granted. A state of -1 means the state could not be read, so the
     * strategy's fallback answer is used. Any other value gives false, e.g. 0 returns false
     * without asking the fallback.
     */
    public static boolean isNotificationGranted(Context context) {
        PermissionStrategy notificationGuide = getNotificationGuide();
        int grantState = notificationGuide.getGrantState(context);
        boolean granted = grantState == 1;
        if (grantState == -1) {
            //不能明确检测到状态，则返回默认检测值
            granted = notificationGuide.isFallbackGranted(context);
        }
        return granted;
    }
    public static void showNotificationGuide(Activity activity) {
        PermissionStrategy notificationGuide = getNotificationGuide();
        notificationGuide.showGuide(activity);
        // The re-check uses the application context, so it does not depend on the activity, which
        // may have finished a minute later.
        reportPermissionAfterDelay("Notification", new PermissionCheck() {
            @Override
            public boolean check() {
                return isNotificationGranted(AppHolder.appContext);
            }
        });
    }

    /**
     * 使用记录权限
     */
    private static PermissionStrategy usageGuide;
    /**
     * Same lazy caching as getNotificationGuide, but for strategy 8.
     */
    private static PermissionStrategy getUsageGuide() {
        if (usageGuide == null) {
            usageGuide = GuideManager.getInstance().getStrategy(8);
        }
        return usageGuide;
    }
    /**
     * True on API level 22 and above.
     */
    public static boolean isLollipopMr1OrLater() { // android 5.1
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    /**
     * Same state rule as isNotificationGranted: 1 is granted, -1 defers to the fallback, anything
     * else is false.
     */
    public static boolean isUsageGranted(Context context) {
        PermissionStrategy usageGuide = getUsageGuide();
        int grantState = usageGuide.getGrantState(context);
        boolean granted = grantState == 1;
        if (grantState == -1) {
            //不能明确检测到状态，则返回默认检测值
            granted = usageGuide.isFallbackGranted(context);
        }
        return granted;
    }
    public static void showUsageGuide(Activity activity) {
        PermissionStrategy usageGuide = getUsageGuide();
        usageGuide.showGuide(activity);
        reportPermissionAfterDelay("Usage", new PermissionCheck() {
            @Override
            public boolean check() {
                // Because && stops at the version test, devices below 5.1 are reported as not
                // granted without asking the strategy.
                return isLollipopMr1OrLater() && isUsageGranted(AppHolder.appContext);
            }
        });
    }

    /**
     * 辅助功能权限
     */
    private static PermissionStrategy accessibilityGuide;
    private static PermissionStrategy getAccessibilityGuide() {
        if (accessibilityGuide == null) {
            accessibilityGuide = GuideManager.getInstance().getStrategy(9);
        }
        return accessibilityGuide;
    }

    /**
     * Same state rule as isNotificationGranted, applied to the accessibility strategy.
     */
    public static boolean isAccessibilityGranted(Context context) {
        PermissionStrategy accessibilityGuide = getAccessibilityGuide();
        int grantState = accessibilityGuide.getGrantState(context);
        boolean granted = grantState == 1;
        if (grantState == -1) {
            //不能明确检测到状态，则返回默认检测值
            granted = accessibilityGuide.isFallbackGranted(context);
        }
        return granted;
    }
    public static void showAccessibilityGuide(Activity activity) {
        PermissionStrategy accessibilityGuide = getAccessibilityGuide();
        accessibilityGuide.showGuide(activity);
        reportPermissionAfterDelay("Accessibility", new PermissionCheck() {
            @Override
            public boolean check() {
                return isAccessibilityGranted(AppHolder.appContext);
            }
        });
    }

    /**
     * 绘制在其它APP之上权限
     */
    private static PermissionStrategy overlayGuide;
    /**
     * Same lazy caching as the other strategy getters, but for strategy 1.
     */
    private static PermissionStrategy getOverlayGuide() {
        if (overlayGuide == null) {
            overlayGuide = GuideManager.getInstance().getStrategy(1);
        }
        return overlayGuide;
    }
    /**
     * Same state rule as isNotificationGranted, applied to the overlay strategy.
     */
    public static boolean isOverlayGranted(Context context) {
        PermissionStrategy overlayGuide = getOverlayGuide();
        int grantState = overlayGuide.getGrantState(context);
        boolean granted = grantState == 1;
        if (grantState == -1) {
            //不能明确检测到状态，则返回默认检测值
            granted = overlayGuide.isFallbackGranted(context);
        }
        return granted;
    }
    public static void showOverlayGuide(Activity activity) {
        PermissionStrategy overlayGuide = getOverlayGuide();
        overlayGuide.showGuide(activity);
        reportPermissionAfterDelay("Overlay", new PermissionCheck() {
            @Override
            public boolean check() {
                return isOverlayGranted(AppHolder.appContext);
            }
        });
    }

    /**
     * Hands off to the helper's own flow; unlike the single-permission methods, it schedules no
     * delayed report.
     */
    public static void showPermissionGuide(Activity activity) {
        PermissionGuideHelper.onStart(activity);
    }

    /**
     * One-method callback, so each show method can give the delayed report its own re-check.
     */
    private interface PermissionCheck {
        boolean check();
    }

    private static void reportPermissionAfterDelay(final String name, final PermissionCheck checker) {
        // Waits 60 * 1000 ms, one minute, before checking. This gives the user time to act on the
        // guide before the result is logged under the given name.
        AppHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean granted = checker.check();
                logPermissionGrant(name, granted);
            }
        }, 60 * 1000L);
    }

    /**
     * Always sends PermissionGrant with the name mapped to "true" or "false". On false it also
     * sends PermissionGrantFailDevice with the maker and SDK level, e.g. Overlay on SDK 28 maps to
     * maker_28.
     */
    public static void logPermissionGrant(String name, boolean granted) {
        AnalyticsManager.getInstance().sendEvent("PermissionGrant", new AnalyticsManager.ParamBuilder()
                .put(name, String.valueOf(granted))
                .params);
        if (!granted) {
            AnalyticsManager.getInstance().sendEvent("PermissionGrantFailDevice",
                    new AnalyticsManager.ParamBuilder()
                            .put(name, Build.MANUFACTURER + "_" + Build.VERSION.SDK_INT)
                            .params);
        }
    }

    /**
     * Supplies the guide library with this app's name, background colour, icon and guide image,
     * each loaded from resources on every call.
     */
    private static final class AppPermissionGuideConfig extends PermissionGuideConfig {
        private Context appContext;

        AppPermissionGuideConfig(Context context) {
            // Keeps only the application context, because this config is stored in the shared
            // guide manager for the life of the process.
            appContext = context.getApplicationContext();
        }

        @Override
        public String getAppName() {
            return appContext.getString(R.string.app_name);
        }

        @Override
        public int getBackgroundColor() {
            return ContextCompat.getColor(appContext, R.color.permission_slides_background);
        }

        @Override
        public Drawable getIconDrawable() {
            Context context = appContext;
            return ContextCompat.getDrawable(context, R.drawable.d3);
        }

        @Override
        public Drawable getGuideImage() {
            return AppCompatResources.getDrawable(appContext, R.drawable.img_vector_main_screen);
        }
    }

}
