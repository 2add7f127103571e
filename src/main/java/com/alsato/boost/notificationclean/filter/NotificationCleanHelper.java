/*
 * Reads notification clean data from the local databases for display. Config rows give either the
 * set of configured package names or per-app items with their intercept type. getPackagesList
 * merges the config with launcher apps and creates config rows for apps not yet stored.
 * getNotificationsSummary counts the stored junk notifications and loads up to four entries, one
 * per package, plus their icons through Glide. Icon loading blocks, so these calls belong off the
 * main thread.
 */
package com.alsato.boost.notificationclean.filter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.db.JunkNotificationManager;
import com.alsato.boost.notificationclean.db.NotificationCleanConfigManager;
import com.alsato.boost.notificationclean.db.NotificationConfigCursor;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.model.JunkNotificationInfo;
import com.alsato.boost.notificationclean.model.NotificationGroupInfo;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NotificationCleanHelper {
    private static final ThLogger logger = ThLogger.forClass(NotificationCleanHelper.class);

    /**
     * Returns an empty set when the config table has no rows; the cursor is closed even if reading
     * throws.
     */
    public static Set<String> queryPackageNames(Context context) {
        Set<String> pkgNames = new HashSet<>();

        NotificationConfigCursor cursor = null;
        try {
            cursor = new NotificationConfigCursor(
                    new NotificationCleanConfigManager(context).queryConfigs());
            if (cursor.moveToFirst()) {
                do {
                    pkgNames.add(cursor.getPackageName());
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pkgNames;
    }

    private static List<AppNotificationItem> queryAppInfos(Context context) {
        List<AppNotificationItem> appInfoList = new ArrayList<>();

        NotificationConfigCursor cursor = null;
        try {
            cursor = new NotificationConfigCursor(new NotificationCleanConfigManager(context).queryConfigs());
            if (cursor.moveToFirst()) {
                do {
                    AppNotificationItem appInfo = new AppNotificationItem(cursor.getPackageName());
                    // The item's priority holds the stored intercept type.
                    appInfo.priority = cursor.getInterceptType();
                    appInfoList.add(appInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appInfoList;
    }

    public static io.reactivex.Observable<List<AppNotificationItem>> getPackagesList(final Context context, final PackageManager packageManager) {
        logger.debug("==> getPackagesList");
        // The query runs on whichever scheduler the subscriber chooses and emits a single list.
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<AppNotificationItem>>() {
            @Override
            public final void subscribe(io.reactivex.ObservableEmitter<List<AppNotificationItem>> emitter) {
                Intent mainIntent = new Intent();
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setAction(Intent.ACTION_MAIN);

                // Launcher activities are listed, so an app with several launcher entries shows up
                // more than once; packagesSet keeps only the first.
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
                List<AppNotificationItem> notificationInfoInDbList = queryAppInfos(context);

                List<AppNotificationItem> resultList = new ArrayList<>();
                Set<String> packagesSet = new HashSet<>();

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // The app's own package is skipped, and a package already added is not added
                    // again.
                    if (!packageName.equalsIgnoreCase(context.getPackageName()) && !packagesSet.contains(packageName)) {
                        boolean added = false;

                        // Linear scan of the stored configs; the cost grows with launcher apps
                        // times config rows.
                        for (AppNotificationItem inDbNotificationInfo : notificationInfoInDbList) {
                            if (inDbNotificationInfo.packageName.equals(packageName)) {
                                inDbNotificationInfo.setLabel(resolveInfo.loadLabel(packageManager).toString().trim());
                                resultList.add(inDbNotificationInfo);
                                added = true;
                                packagesSet.add(packageName);
                                break;
                            }
                        }

                        if (!added) {
                            // An app with no config row gets one inserted now, with its priority
                            // set from the protected-package list.
                            AppNotificationItem appInfo = NotificationCleanManager.getInstance(context).addConfig(packageName);
                            appInfo.setLabel(resolveInfo.loadLabel(packageManager).toString().trim());
                            resultList.add(appInfo);
                            packagesSet.add(packageName);
                        }
                    }
                }

                // Sorting uses AppNotificationItem's natural order.
                Collections.sort(resultList);
                logger.debug("Get packages, size: " + resultList.size());

                emitter.onNext(resultList);
            }
        });
    }

    public static NotificationGroupInfo getNotificationsSummary(Context context) {
        logger.debug("==> getNotificationsSummary");
        List<JunkNotificationInfo> junkNotificationInfoList = new ArrayList<>();
        int notificationNumInTotal = 0;
        JunkNotificationManager manageQuery = new JunkNotificationManager(context);
        Cursor cursor1 = manageQuery.queryNotifications();

        // Groups rows by pkg, orders by time descending and limits to 4, so at most four rows come
        // back, one per package.
        Cursor cursor2 = manageQuery.dbHelper.getReadableDatabase().query("notification_manage", null, null, null, "pkg", null, "time DESC", "4");

        JunkNotificationCursor junkNotificationCursor = new JunkNotificationCursor(cursor1);
        JunkNotificationCursor topJunkNotificationCursor = new JunkNotificationCursor(cursor2);

        // The total is the full row count from queryNotifications; that cursor is closed as soon
        // as it is counted.
        notificationNumInTotal = junkNotificationCursor.getCount();
        junkNotificationCursor.close();
        try {
            if (topJunkNotificationCursor.moveToFirst()) {
                do {
                    JunkNotificationInfo junkNotificationInfo = topJunkNotificationCursor.getNotificationInfo();
                    junkNotificationInfoList.add(junkNotificationInfo);
                } while (topJunkNotificationCursor.moveToNext());
            }
        } finally {
            topJunkNotificationCursor.close();
        }

        // Icons that fail to load are left out, so iconList can be shorter than the info list and
        // positions may not match.
        List<Bitmap> iconList = loadIcons(context, junkNotificationInfoList);

        NotificationGroupInfo result = new NotificationGroupInfo(notificationNumInTotal,
                junkNotificationInfoList, iconList);
        return result;
    }

    private static List<Bitmap> loadIcons(Context context, List<JunkNotificationInfo> junkNotificationInfoList) {
        logger.debug("==> getIcons");
        List<Bitmap> iconList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(junkNotificationInfoList)) {
            for (JunkNotificationInfo junkNotificationInfo : junkNotificationInfoList) {
                Bitmap icon = loadIcon(context, junkNotificationInfo.packageName);
                if (icon != null) {
                    iconList.add(icon);
                }
            }
        }
        return iconList;
    }

    /**
     * Returns null for a null context or an empty package name.
     */
    private static Bitmap loadIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            // submit().get() blocks the calling thread until the bitmap is ready; an interrupt or
            // a failed load is logged and gives null.
            return com.bumptech.glide.Glide.with(context).asBitmap().load(new AppNotificationItem(packageName)).submit().get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e);
            return null;
        }
    }
}
