/*
 * Finds .apk files on external storage and reports each one as an APK junk item through a
 * ScanCallback. scan makes two passes. The first is a media-store query through
 * MediaScanHelper.findFiles, which records each handled path in scannedApkPaths. The second is a
 * suffix search through JunkCleanUtil.searchFilesBySuffix, which skips any path already recorded,
 * so a file found by both passes is handled once. Paths under the backup directory are skipped in
 * both passes. scanApkFile builds each item from the package manager's parsed APK info.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppDataUtils;
import com.alsato.boost.res.R;
import com.alsato.boost.common.MediaScanHelper;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.cache.JunkFileCallback;
import com.alsato.boost.junkclean.model.NameSizePair;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkFileScanner extends JunkScanner {

    private static final ThLogger LOG = ThLogger.forClass(ApkFileScanner.class);
    /**
     * Paths handled by the media-store pass, read by the suffix pass so the same file is not
     * reported twice.
     */
    private Set<String> scannedApkPaths = new HashSet<>();
    private String selfDirPath;

    public ApkFileScanner(Context context, ScanProgress options, Set<String> excludedPaths) {
        super(context, options, excludedPaths);
        // Backup directory path; APK paths are matched against it by a plain string prefix and
        // excluded.
        selfDirPath = AppDataUtils.getBackupDirPath();
    }

    @Override
    public final void scan(final ScanCallback callback) {
        // Cleared first so that paths from an earlier scan on this instance don't suppress files
        // in this one.
        scannedApkPaths.clear();
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        MediaScanHelper.findFiles(context, path,
                ".apk", new JunkFileCallback() {
                    @Override
                    public void onFileFound(NameSizePair file) {
                        if (!file.name.startsWith(selfDirPath)) {
                            scanApkFile(file, callback);
                            // Added after scanApkFile even when that call skipped the file as
                            // missing or empty, so the suffix pass won't retry it either.
                            scannedApkPaths.add(file.name);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return callback.isCancelled();
                    }
                });

        JunkCleanUtil.searchFilesBySuffix(".apk", new JunkFileCallback() {
            @Override
            public void onFileFound(NameSizePair file) {
                if (scannedApkPaths.contains(file.name)) {
                    return;
                }
                if (!file.name.startsWith(selfDirPath)) {
                    scanApkFile(file, callback);
                }
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        });
    }

    private void scanApkFile(NameSizePair file, ScanCallback callback) {

        File apkFile = new File(file.name);
        // A missing or zero-length file produces neither an item nor a size report.
        if (!apkFile.exists() || apkFile.length() <= 0) {
            return;
        }
        AndroidUtils.ApkInfo apkInfo = AndroidUtils.getApkInfo(context.getPackageManager(), apkFile);
        ApkJunkItem junkItem = new ApkJunkItem();
        if (apkInfo != null) {
            String appName = apkInfo.versionName;
            junkItem.appName = TextUtils.isEmpty(appName) ? context.getString(R.string.unknown) : appName;
            junkItem.size.set(apkFile.length());
            junkItem.installedState = JunkCleanUtil.getInstalledState(context, apkInfo);
            // Only installed state 0 is preselected for cleaning; the state value comes from
            // JunkCleanUtil.getInstalledState.
            junkItem.selected = junkItem.installedState == 0;
            junkItem.apkPath = apkFile.getAbsolutePath();
            junkItem.title = apkInfo.appName;
            String stateComment = JunkCleanUtil.getApkStateText(context, junkItem);
            junkItem.comment = context.getString(R.string.comment_junk_apk, stateComment, junkItem.appName);
        } else {
            LOG.info("Fail to get app data from apk, apk is broken, path: " + apkFile.getAbsolutePath());
            junkItem.appName = context.getString(R.string.unknown);
            junkItem.size.set(apkFile.length());
            // -1 marks an APK whose info could not be read; in this branch the item is always
            // preselected and titled with the file name.
            junkItem.installedState = -1;
            junkItem.selected = true;
            junkItem.apkPath = apkFile.getAbsolutePath();
            junkItem.title = apkFile.getName();
            String stateComment = JunkCleanUtil.getApkStateText(context, junkItem);
            junkItem.comment = context.getString(R.string.comment_junk_apk, stateComment, junkItem.appName);
        }
        // An item already in options.items, compared with its equals, is skipped, size included;
        // with no items, every found APK is reported. The size is reported first, and the item
        // only when its size is positive.
        if (CollectionUtils.isEmpty(options.items) || !options.items.contains(junkItem)) {
            callback.onSizeFound(junkItem.size.get());
            if (junkItem.size.get() > 0) {
                callback.onItemFound(junkItem);
            }
        }
    }
}
