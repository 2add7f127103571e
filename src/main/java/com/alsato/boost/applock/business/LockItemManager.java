/*
 * Process-wide singleton that turns a chosen system lock item into the matching enabled flag in
 * AppLockSettings. The ids it accepts are the ones AppListLoader assigns: 1 for incoming call, 2
 * for recent tasks and 3 for the installer. It keeps the application context, so the static
 * instance does not hold an activity.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;

import java.util.List;
import java.util.Set;

public class LockItemManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile LockItemManager instance;
    public AppLockSettings lockPrefs;
    public Context appContext;

    private LockItemManager(Context context) {
        appContext = context.getApplicationContext();
        lockPrefs = AppLockSettings.getInstance(context);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context from the
     * first call is the one kept, and later contexts are ignored.
     */
    public static LockItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LockItemManager.class) {
                if (instance == null) {
                    instance = new LockItemManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Only turns flags on, never off. It returns false and changes nothing for any other id.
     */
    public final boolean applyLockItem(SystemLockItem lockItem) {
        switch (lockItem.lockItemId) {
            case 1: // incoming call
                lockPrefs.setIncomingCallLockEnabled(true);
                break;
            case 3: // app installer
                lockPrefs.setInstallerLockEnabled(true);
                break;
            case 2: // recent tasks
                lockPrefs.setRecentTasksLockEnabled(true);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Stores all items and the items that are already enabled
     */
    public static final class LockItemsHolder{
        public List<SystemLockItem> items;
        public Set<SystemLockItem> enabledItems;
    }

}
