/*
 * Finds which apps can act as the home screen and whether this launcher is the current default. It
 * helps the user change the default by opening the best settings screen available on the device,
 * then shows SettingGuideActivity on top after a short delay. openDefaultLauncherSettings picks a
 * vendor branch, tries a list of settings or chooser activities in order until one starts, and
 * passes a route-specific code to startSettingGuide. sendFeedbackEmail builds a time-stamped
 * subject and opens a chooser of email apps.
 */
package com.android.launcher3.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.android.launcher3.setting.ui.activity.SettingGuideActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.rom.HuaweiRom;
import com.welvelix.common.util.rom.RomUtils;
import com.welvelix.common.util.rom.XiaomiRom;

import dcmobile.welvelix.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LauncherHelper {

    private static final ThLogger LOG = ThLogger.getLogger("LauncherHelper");

    public static ActivityInfo getHomeActivityInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the HOME intent the way the system would. When no home app is set as preferred,
        // the resolved activity can be the system chooser rather than a launcher. Returns null if
        // nothing resolves.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null ? resolveInfo.activityInfo : null;
    }

    public static List<String> getLauncherPackages(Context context) {
        // Lists each enabled package that has a HOME activity, once only. The set drops duplicates
        // when one package has several HOME activities, and the returned order is unspecified.
        Set<String> packages = new HashSet<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info != null) {
                ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                if (appInfo != null && appInfo.enabled && !packages.contains(appInfo.packageName)) {
                    packages.add(appInfo.packageName);
                }
            }
        }
        return new ArrayList<>(packages);
    }

    public static String getDefaultLauncherPackage(Context context) {
        ActivityInfo activityInfo = getHomeActivityInfo(context);
        if (activityInfo == null) {
            // Returns an empty string rather than null when no home activity resolves, so callers
            // can use the result without a null check.
            return "";
        }
        return activityInfo.packageName;
    }

    public static boolean isDefaultLauncher(Context context) {
        ActivityInfo activityInfo = getHomeActivityInfo(context);
        // Compares with this launcher's fixed package name, so a chooser result or any other
        // launcher gives false.
        return activityInfo != null
                && "dcmobile.welvelix.launcher".equals(activityInfo.packageName);
    }

    public static void openDefaultLauncherSettings(final Activity activity) {
        // Several fallbacks below reuse this intent, each replacing its component with
        // setComponent before starting it. The HOME_SETTINGS attempts build their own Intent
        // instead.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The ROM check runs before the manufacturer-string check, so a device matched as the
        // first ROM type never reaches the manufacturer branch, even if its manufacturer string
        // also matches.
        RomUtils.Rom vendor = RomUtils.getRom();
        if (vendor instanceof HuaweiRom) {
            LOG.debug("=> huawei");

            // Each attempt relies on startActivity throwing when the target activity does not
            // exist, which drops into the next catch. The guide starts only after a successful
            // start and the method then returns, so at most one screen and one guide are launched.
            try {
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$PreferredListSettingsActivity"));
                activity.startActivity(intent);
                startSettingGuide(activity, 2);
                return;
            } catch (Exception e) {
                try {
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$HomeSettingsActivity"));
                    activity.startActivity(intent);
                    startSettingGuide(activity, 3);
                    return;
                } catch (Exception e2) {
                    try {
                        activity.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                        startSettingGuide(activity, 3);
                        return;
                    } catch (Exception e3) {
                        try {
                            // Generic fallback: the platform chooser for the HOME intent, which
                            // lets the user pick a home app. This branch passes guide code 0 for
                            // both chooser routes.
                            intent.setComponent(new ComponentName("android",
                                    "com.android.internal.app.ResolverActivity"));
                            activity.startActivity(intent);
                            startSettingGuide(activity, 0);
                            return;
                        } catch (Exception e4) {
                            try {
                                // Last attempt in this branch; if it also fails, only a debug log
                                // is written and nothing is shown.
                                intent.setComponent(new ComponentName("com.huawei.android.internal.app",
                                        "com.huawei.android.internal.app.HwResolverActivity"));
                                activity.startActivity(intent);
                                startSettingGuide(activity, 0);
                                return;
                            } catch (Exception e5) {
                                LOG.debug("=> unable to help set up default launcher in Huawei");
                            }
                        }
                    }
                }
            }
        } else if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$HomeSettingsActivity"));
                activity.startActivity(intent);
                startSettingGuide(activity, 4);
                return;
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                    startSettingGuide(activity, 4);
                    return;
                } catch (Exception e2) {
                    try {
                        intent.setComponent(new ComponentName("android",
                                "com.android.internal.app.ResolverActivity"));
                        activity.startActivity(intent);
                        startSettingGuide(activity, 4);
                        return;
                    } catch (Exception e3) {
                        LOG.debug("=> unable to help set up default launcher in Samsung");
                        return;
                    }
                }
            }
        } else if (vendor instanceof XiaomiRom) {
            LOG.debug("=> xiaomi");

            try {
                // This branch skips explicit settings components and starts with the HOME_SETTINGS
                // action, falling back to the chooser with code 0.
                activity.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                startSettingGuide(activity, 5);
                return;
            } catch (Exception e) {
                try {
                    intent.setComponent(new ComponentName("android",
                            "com.android.internal.app.ResolverActivity"));
                    activity.startActivity(intent);
                    startSettingGuide(activity, 0);
                    return;
                } catch (Exception e2) {
                    LOG.debug("=> unable to help set up default launcher in other devices");
                    return;
                }
            }
        } else {
            // For any other device: the settings component first, then the HOME_SETTINGS action,
            // both with guide code 1, then the chooser with 0. Example: if the component is absent
            // but the action resolves, the second try succeeds and code 1 is posted.
            try {
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$HomeSettingsActivity"));
                activity.startActivity(intent);
                startSettingGuide(activity, 1);
                return;
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                    startSettingGuide(activity, 1);
                    return;
                } catch (Exception e2) {
                    try {
                        intent.setComponent(new ComponentName("android",
                                "com.android.internal.app.ResolverActivity"));
                        activity.startActivity(intent);
                        startSettingGuide(activity, 0);
                        return;
                    } catch (Exception e3) {
                        LOG.debug("=> unable to help set up default launcher in other devices");
                        return;
                    }
                }
            }
        }
    }

    public static void startSettingGuide(final Activity activity, final int sayWhat) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. The 200 ms delay lets the settings screen that was
        // just started come up first, so the guide opens above it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent = new Intent(activity, SettingGuideActivity.class);
                // Passes the code unchanged under the "SayWhat" extra; SettingGuideActivity
                // decides what each value means.
                intent.putExtra("SayWhat", sayWhat);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }, 200L);
    }

    public static void sendFeedbackEmail(Context context) {
        // Locale.US keeps the timestamp's digits and separators the same whatever the device
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
        String currentTime = simpleDateFormat.format(new Date());
        // The subject has the form "[<string resource>][<fixed version tag>][<timestamp>]".
        String emailSubject = "[" + context.getResources().getString(R.string.bd)
                +  "][1.0.10][" + currentTime + "]";

        // A mailto URI with a fixed recipient; with ACTION_SENDTO, only apps that handle mailto
        // links are offered.
        Uri uri = Uri.fromParts("mailto", "feedback@mail.example", null);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        // Wrapping the intent in a chooser titled with a string resource makes the user pick the
        // email app each time instead of using a saved default.
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.w4)));
    }
}
