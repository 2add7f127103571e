package com.welvelix.common.permissionguide;

import android.util.SparseArray;

import com.welvelix.common.AppHolder;
import com.welvelix.common.permissionguide.strategy.AccessibilityStrategy;
import com.welvelix.common.permissionguide.strategy.NotificationAccessStrategy;
import com.welvelix.common.permissionguide.strategy.OverlayStrategy;
import com.welvelix.common.permissionguide.strategy.PermissionStrategy;
import com.welvelix.common.permissionguide.strategy.UsageAccessStrategy;

/**
 * Entry point of the permission guides: it hands the guide screens the facts about this app that
 * they show.
 */
public final class GuideManager {

    private static volatile GuideManager instance;

    public static GuideManager getInstance() {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }
        return instance;
    }

    /** Set once by the app at start (PermissionGuideUtils.init). */
    public volatile PermissionGuideConfig config;

    private final SparseArray<PermissionStrategy> strategies = new SparseArray<>();

    private GuideManager() {
        strategies.put(OverlayStrategy.TYPE, new OverlayStrategy());
        strategies.put(NotificationAccessStrategy.TYPE, new NotificationAccessStrategy());
        strategies.put(UsageAccessStrategy.TYPE, new UsageAccessStrategy());
        strategies.put(AccessibilityStrategy.TYPE, new AccessibilityStrategy());
    }

    /**
     * The strategy that checks and guides one permission: 1 overlay, 5 notification access,
     * 8 usage access, 9 accessibility; null for a type without one.
     */
    public PermissionStrategy getStrategy(int type) {
        return strategies.get(type);
    }

    /**
     * Read from the application, which BaseApplication puts in AppHolder at start.
     */
    public GuideAppInfo getAppInfo() {
        return new GuideAppInfo(AppHolder.appContext, config);
    }
}
