package com.welvelix.common.permissionguide;

import com.welvelix.common.AppHolder;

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

    private GuideManager() {
    }

    /**
     * Read from the application, which BaseApplication puts in AppHolder at start.
     */
    public GuideAppInfo getAppInfo() {
        return new GuideAppInfo(AppHolder.appContext);
    }
}
