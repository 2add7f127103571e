package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Installs apps with a launchable activity, as the system's package and launcher services see them. */
public final class TestApps {
    private TestApps() {
    }

    public static LauncherActivityInfo install(Context context, String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.enabled = true;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".MainActivity";
        activity.exported = true;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, activity.name);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
        return launcherInfo;
    }
}
