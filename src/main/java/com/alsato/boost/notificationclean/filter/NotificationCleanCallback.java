/*
 * Keeps the notification clean config table in step with installed packages. An added package gets
 * a config row, a removed package has its row deleted, and a replaced package changes nothing.
 * Every handler returns false.
 */
package com.alsato.boost.notificationclean.filter;

import android.content.Context;

import com.alsato.boost.common.callback.PackageChangeNotifier;

public final class NotificationCleanCallback implements PackageChangeNotifier.PackageChangeListener {
    @Override
    public final boolean onPackageReplaced(Context context, String packageName, boolean isSystemApp) {
        return false;
    }

    @Override
    public final boolean onPackageAdded(Context context, String packageName, boolean isSystemApp) {
        NotificationCleanManager.getInstance(context).addConfig(packageName);
        return false;
    }

    @Override
    public final boolean onPackageRemoved(Context context, String packageName, boolean isSystemApp) {
        NotificationCleanManager.getInstance(context).deleteConfig(packageName);
        return false;
    }
}
