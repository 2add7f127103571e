/*
 * Decides whether to copy home-screen data from a legacy launcher's content provider, and runs
 * that import only when every check passes. It reads the legacy package and authority from
 * BaseImportTask, requires the settings provider to report an empty database, then scans the
 * content providers visible to this app's uid for that package. Only a system app exposing the
 * same authority, whose read permission (if any) this process holds, leads to an import task,
 * whose execute result is returned.
 */
package com.android.launcher3.importer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.android.launcher3.Settings2;
import com.welvelix.common.ThLogger;

import java.util.List;

public class MigrationHelper {
    private static final ThLogger LOG = ThLogger.forClass(MigrationHelper.class);

    public static boolean importLegacyData(Context context) throws Exception {
        Pair<String, String> authority = BaseImportTask.readLegacyAuthorities(context);
        if (authority == null) {
            return false;
        }

        String providerPackageName = authority.first;
        String providerAuthority = authority.second;

        if (TextUtils.isEmpty(providerPackageName) || TextUtils.isEmpty(providerAuthority)) {
            return false;
        }
        LOG.debug("Import from : " + providerPackageName + "---" + providerAuthority);

        // A missing value counts as false, so migration runs only when the settings call reports a
        // fresh, empty database.
        boolean isNEW_DB_FLAG = Settings2.SettingsFlags.call(context.getContentResolver(), "get_empty_db_flag")
                .getBoolean("value", false);
        if (!isNEW_DB_FLAG) {
            LOG.debug("No migration due to Not new DB");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        List<ProviderInfo> providers = pm.queryContentProviders(
                null,
                context.getApplicationInfo().uid,
                0);
        for (ProviderInfo provider : providers) {
            if (providerPackageName.equals(provider.packageName)) {
                LOG.debug("Authority is: " + provider.authority);
                // The first provider from the package that is not a system app ends the whole
                // search with false.
                if ((provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    LOG.debug("Consider the launcher is not system");
                    return false;
                } else if (providerAuthority.equals(provider.authority)) {
                    LOG.debug("Found the authority");
                    LOG.debug("Check Permissions: " + provider.readPermission);
                    if (!TextUtils.isEmpty(provider.readPermission)
                            && context.checkPermission(
                            provider.readPermission,
                            Process.myPid(),
                            Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        // A matching provider whose read permission this process lacks is skipped,
                        // and the scan goes on to the remaining providers.
                        continue;
                    }
                    LOG.debug("Do import Task");
                    return BaseImportTask.createImportTask(context, providerAuthority).execute();
                }
            }
        }
        LOG.debug("Not found the authority");
        return false;
    }
}
