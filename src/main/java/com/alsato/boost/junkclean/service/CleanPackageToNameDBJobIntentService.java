/*
 * Removes rows from the package_to_name table whose packages are no longer installed on the
 * device. onHandleWork reads every stored package name through the PackageNameResolver and checks
 * each one against the installed apps. It then deletes the uninstalled ones one at a time through
 * the resolver's dbHelper, logging each failed delete and finally the success count. It returns
 * early when either list is empty, so in those cases no database is opened for writing.
 */
package com.alsato.boost.junkclean.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import androidx.core.app.JobIntentService;

import com.alsato.boost.common.app.PackageNameResolver;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理package_to_name表中已经卸载的应用。
 */
public class CleanPackageToNameDBJobIntentService extends JobIntentService {
    private static final ThLogger logger = ThLogger.forClass(CleanPackageToNameDBJobIntentService.class);
    private PackageNameResolver packageNameDbHelper;

    @Override
    protected final void onHandleWork(Intent intent) {
        // The resolver is built once per service instance, with the application context, and
        // reused for later work items.
        if (packageNameDbHelper == null) {
            packageNameDbHelper = new PackageNameResolver(getApplicationContext());
        }

        List<String> packageNames = packageNameDbHelper.getPackageNames();
        if (CollectionUtils.isEmpty(packageNames)) {
            return;
        }

        Context context = getApplicationContext();

        // Candidates are gathered first, so deleting starts only after every install check has
        // finished.
        List<String> unInstalledPackages = new ArrayList<>();
        for (String packageName : packageNames) {
            if (!AndroidUtils.isPackageInstalled(context, packageName)) {
                unInstalledPackages.add(packageName);
            }
        }

        if (CollectionUtils.isEmpty(unInstalledPackages)) {
            return;
        }

        int successCount = 0;
        for (String packageName : unInstalledPackages) {
            SQLiteDatabase db = packageNameDbHelper.dbHelper.getWritableDatabase();
            // A delete counts as successful only when at least one row matched; a result of zero
            // rows is logged as a failure.
            boolean deleted = db.delete("package_to_name", "package_name = ?", new String[]{packageName}) > 0;
            if (!deleted) {
                logger.error("Delete package name from package_to_name failed, packageName: " + packageName);
            } else {
                successCount++;
            }
        }

        logger.debug("Cleaned uninstalled package from package to name db, count: " + successCount);
    }
}
