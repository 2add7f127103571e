/*
 * Turns package names into display names in two ways: an instance hands the work to a
 * PackageNameResolver built on the application context, while the static getAppLabel asks the
 * PackageManager for the installed app's label directly.
 */
package com.alsato.boost.junkclean.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.common.app.PackageNameResolver;
import com.welvelix.common.ThLogger;

public class AppNameResolver {
    static final ThLogger logger = ThLogger.forClass(com.alsato.boost.junkclean.cache.AppNameResolver.class);

    public PackageNameResolver resolver;

    public AppNameResolver(Context context) {
        context = context.getApplicationContext();

        this.resolver = new PackageNameResolver(context);
    }

    /**
     * Any context works because only its application context is used; when the package is not
     * installed the error is logged and the empty string comes back, so callers cannot tell a
     * missing app from a blank label.
     */
    static String getAppLabel(Context context, String packageName) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Get installed app name failed", e);
            return "";
        }
    }

    public final String resolveName(String packageName) {
        // A null package name gives the empty string without reaching the resolver.
        return packageName == null ? "" : this.resolver.resolve(packageName);
    }
}
