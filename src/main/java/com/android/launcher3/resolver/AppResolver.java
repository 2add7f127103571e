package com.android.launcher3.resolver;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.List;

/**
 * Finds the launchable activities of a package for a user, through LauncherApps.
 */
public final class AppResolver {
    private static AppResolver instance;
    private final LauncherApps launcherApps;

    private AppResolver(Context context) {
        launcherApps = context.getApplicationContext().getSystemService(LauncherApps.class);
    }

    public static synchronized AppResolver getInstance(Context context) {
        if (instance == null) {
            instance = new AppResolver(context);
        }
        return instance;
    }

    /** Every launchable activity, of every package when packageName is null. */
    public List<LauncherActivityInfo> resolveActivities(String packageName, UserHandle user) {
        return launcherApps.getActivityList(packageName, user);
    }
}
