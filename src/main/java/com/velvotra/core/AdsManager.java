package com.velvotra.core;

import android.app.Activity;

import com.welvelix.common.ThLogger;

import support.HeldActivityHolder;

/**
 * Front of the ads director. Nothing in this app initializes the director, so initialized stays
 * false; the manager holds the activity that the director may show ads from.
 */
public final class AdsManager {
    public static final ThLogger logger = ThLogger.getLogger("AdsManager");
    private static volatile AdsManager instance;

    public volatile boolean initialized;

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only set when no activity is held yet, so an existing held activity is kept.
     */
    public void setHeldActivity(Activity activity) {
        logger.debug("setHeldActivity, heldActivity: " + activity.getClass().getSimpleName());
        HeldActivityHolder holder = HeldActivityHolder.getInstance();
        if (holder.heldActivity == null) {
            holder.heldActivity = activity;
        }
    }
}
