/*
 * Decides whether to offer an app update and tracks a background APK download. loadUpdateInfo
 * builds an UpdateInfo from remote-config keys; offerUpdate compares it with version 10 and the
 * skipped version, then either starts DownloadBackgroundService4Update through
 * startBackgroundDownload or opens UpdateDialogActivity with the info as a Parcelable extra.
 * applyUpdate either opens the downloaded APK with an ACTION_VIEW intent or records a finished
 * background download in preferences, where offerUpdate finds it on a later call. A static
 * downloading flag allows one background download at a time and is cleared by applyUpdate,
 * onDownloadStopped and onDownloadAborted.
 */
package com.welvelix.common.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.LocaleUtils;

import java.io.File;
import java.util.Locale;

public class UpdateController {

    public static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("321F0B052B023508011B16300B1A021D"));

    /**
     * Carries update details between components as a Parcelable; the constructor from Parcel must
     * read fields in the same order writeToParcel writes them.
     */
    public static final class UpdateInfo implements Parcelable {
        public long versionCode;

        public String versionName;

        public String[] descriptions;

        public UpdateMode updateMode;

        /**
         * A version code below this value cannot skip the update; see canSkip.
         */
        public long minSkippableVersionCode = 0;

        public String downloadUrl;

        public String md5;

        /**
         * Set by startBackgroundDownload, or by offerUpdate from preferences, before the info is
         * passed on.
         */
        public String downloadedFilePath;

        public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
            @Override
            @SuppressWarnings("all")
            public UpdateInfo createFromParcel(Parcel source) {
                return new UpdateInfo(source);
            }

            @Override
            @SuppressWarnings("all")
            public UpdateInfo[] newArray(int size) {
                return new UpdateInfo[size];
            }
        };

        public UpdateInfo() {
        }

        public UpdateInfo(Parcel source) {
            this.versionCode = source.readLong();
            this.versionName = source.readString();
            this.descriptions = source.createStringArray();
            String updateModeStr = source.readString();
            // updateMode is written as its enum name or null, so null is read back as an unset
            // mode.
            if (updateModeStr != null) {
                this.updateMode = UpdateMode.valueOf(updateModeStr);
            }
            this.minSkippableVersionCode = source.readLong();
            this.downloadUrl = source.readString();
            this.md5 = source.readString();
            this.downloadedFilePath = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.versionCode);
            dest.writeString(this.versionName);
            dest.writeStringArray(this.descriptions);
            dest.writeString(this.updateMode == null ? null : this.updateMode.name());
            dest.writeLong(this.minSkippableVersionCode);
            dest.writeString(this.downloadUrl);
            dest.writeString(this.md5);
            dest.writeString(this.downloadedFilePath);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("versionCode: ").append(versionCode);
            builder.append("\nversionName: ").append(versionName);
            // Only the number of description lines is logged, not their text.
            builder.append("\ndescriptions: ").append((descriptions == null ? 0 : descriptions.length));
            builder.append("\nupdateMode: ").append(updateMode);
            builder.append("\nminSkippableVersionCode: ").append(minSkippableVersionCode);
            builder.append("\ndownloadUrl: ").append(downloadUrl);
            builder.append("\nMD5: ").append(md5);
            return builder.toString();
        }
    }

    /**
     * isEnabled gates offerUpdate; this field must be set before offerUpdate or canSkip is called.
     */
    public interface UpdateStatus {
        int getColor();
        String getTitle();
        boolean isEnabled();
    }

    public enum UpdateMode {
        OpenUrl("OpenUrl"),
        DownloadForeground("DownloadForeground"),
        DownloadBackground("DownloadBackground");

        UpdateMode(String label) {
            this.label = label;
        }

        /**
         * Matched case-insensitively against the remote-config string in loadUpdateInfo.
         */
        String label;
    }

    public UpdateStatus updateStatus;

    public PrefsHelper preferences;

    private static volatile boolean downloading = false;

    private static volatile UpdateController instance;

    private UpdateController() {
        // Stores under the "UpdateController" preferences name, shared by the downloaded-APK and
        // skipped-version keys.
        preferences = new PrefsHelper("UpdateController");
    }

    /**
     * Double-checked locking; the volatile instance field makes the fully built object visible to
     * other threads.
     */
    public static UpdateController getInstance() {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until remote config is ready, so callers must handle a missing result.
     */
    public static UpdateInfo loadUpdateInfo() {
        if (!RemoteConfigManager.getInstance().isReady()) {
            return null;
        }

        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.versionCode = RemoteConfigManager.getInstance().getLong("LatestVersionCode");
        updateInfo.versionName = RemoteConfigManager.getInstance().getString("LatestVersionName");

        Locale locale = LocaleUtils.getLocale();
        // For locale en_US it tries "LatestVersionDescription_en_US", then
        // "LatestVersionDescription_en", and finally the plain key.
        if (locale != null) {
            updateInfo.descriptions = RemoteConfigManager.getInstance().getStringArray("LatestVersionDescription_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
            if (updateInfo.descriptions == null) {
                updateInfo.descriptions = RemoteConfigManager.getInstance().getStringArray("LatestVersionDescription_" + locale.getLanguage().toLowerCase());
            }
        }
        if (updateInfo.descriptions == null) {
            updateInfo.descriptions = RemoteConfigManager.getInstance().getStringArray("LatestVersionDescription");
        }

        if (updateInfo.descriptions != null && updateInfo.descriptions.length > 0) {
            for (int i = 0; i < updateInfo.descriptions.length; i++) {
                updateInfo.descriptions[i] = updateInfo.descriptions[i].trim();
            }
        }

        String updateModeStr = RemoteConfigManager.getInstance().getString("LatestVersionUpdateMode");
        // An unknown or missing mode string falls back to OpenUrl.
        if (UpdateMode.OpenUrl.label.equalsIgnoreCase(updateModeStr)) {
            updateInfo.updateMode = UpdateMode.OpenUrl;
        } else if (UpdateMode.DownloadForeground.label.equalsIgnoreCase(updateModeStr)) {
            updateInfo.updateMode = UpdateMode.DownloadForeground;
        } else if (UpdateMode.DownloadBackground.label.equalsIgnoreCase(updateModeStr)) {
            updateInfo.updateMode = UpdateMode.DownloadBackground;
        } else {
            updateInfo.updateMode = UpdateMode.OpenUrl;
        }

        updateInfo.downloadUrl = RemoteConfigManager.getInstance().getString("LatestVersionDownloadUrl");
        updateInfo.md5 = RemoteConfigManager.getInstance().getString("LatestVersionApkMd5");
        updateInfo.minSkippableVersionCode = RemoteConfigManager.getInstance().getLong("gv_LatestVersionMinSkippableVersionCode");

        LOG.debug(updateInfo.toString());
        return updateInfo;
    }

    /**
     * Resets the stored downloaded-APK fields, deletes the stored file if it exists, and clears
     * the path last so the path can still be read before the delete.
     */
    public static void clearDownloadedApk(Context context, PrefsHelper pref) {
        pref.putLong(context, "DownloadedApkVersionCode", 0);
        pref.putString(context, "DownloadedApkVersionName", null);
        pref.putString(context, "DownloadedApkVersionDescription", null);
        pref.putLong(context, "DownloadedApkMinSkippableVersionCode", 0);

        String downloadedFilePath = pref.getString(context, "DownloadedApkFilePath", null);
        if (downloadedFilePath != null) {
            File file = new File(downloadedFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        pref.putString(context, "DownloadedApkFilePath", null);
    }

    public final boolean canSkip(UpdateInfo updateInfo) {
        if (updateStatus == null) {
            throw new IllegalStateException("Not inited");
        }

        LOG.debug("versionCode: " + 10 + ", minSkippableVersionCode: " + updateInfo.minSkippableVersionCode);
        // Example: with minSkippableVersionCode 12 this returns false, so version 10 cannot skip;
        // 0, the default, always allows skipping.
        return 10L >= updateInfo.minSkippableVersionCode;
    }

    public static String getDownloadDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        // Falls back to the internal cache directory when external storage is unavailable.
        File downloadDir = externalCacheDir == null ? context.getCacheDir() : externalCacheDir;
        return downloadDir.getAbsolutePath();
    }

    /**
     * Builds a candidate path from the URL's file name in the download directory and returns
     * whatever FileUtils.getAvailableFile gives for that candidate.
     */
    static String getDownloadPath(Context context, String downloadUrl) {
        String cacheFileName = FileUtils.getFileNameFromUrl(downloadUrl);
        String downloadPath = getDownloadDir(context) + File.separator + cacheFileName;
        File destFile = new File(downloadPath);
        downloadPath = FileUtils.getAvailableFile(destFile).getAbsolutePath();
        return downloadPath;
    }

    public static void startBackgroundDownload(Context context, UpdateInfo updateInfo) {
        // The static flag is shared by all callers in the process; it is reset by applyUpdate in
        // background mode, onDownloadStopped or onDownloadAborted.
        if (downloading) {
            LOG.info("Already being downloading apk background, skip it.");
            return;
        }
        downloading = true;

        updateInfo.downloadedFilePath = getDownloadPath(context, updateInfo.downloadUrl);
        DownloadBackgroundService4Update.start(context, updateInfo);
    }

    /**
     * Where the app updates itself, offers the remote config's version when it is newer than this
     * one (10) and not skipped: DownloadBackground downloads it, then offers the downloaded file;
     * the other modes open the update dialog.
     */
    public final void offerUpdate(Context context) {
        UpdateInfo updateInfo = loadUpdateInfo();
        if (!updateStatus.isEnabled() || updateInfo == null
                || updateInfo.versionCode <= Math.max(10L, preferences.getLong(context, "SkippedLatestVersionCode", 0))) {
            return;
        }
        if (updateInfo.updateMode == UpdateMode.DownloadBackground) {
            String downloadedFilePath = preferences.getString(context, "DownloadedApkFilePath", null);
            // A stored APK is reused only when its version matches the remote one and its file
            // still exists; otherwise a new background download starts and the dialog waits until
            // a later call.
            if (updateInfo.versionCode != preferences.getLong(context, "DownloadedApkVersionCode", 0)
                    || downloadedFilePath == null || !new File(downloadedFilePath).exists()) {
                startBackgroundDownload(context, updateInfo);
                return;
            }
            updateInfo.downloadedFilePath = downloadedFilePath;
        }
        context.startActivity(new Intent(context, UpdateDialogActivity.class)
                .putExtra(UpdateDialogActivity.EXTRA_VERSION_INFO, updateInfo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public final void applyUpdate(Context context, UpdateInfo updateInfo) {
        // Foreground mode hands the file to the viewer with a read grant on its content URI.
        if (updateInfo.updateMode == UpdateMode.DownloadForeground) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(AndroidUtils.getFileUri(context, new File(updateInfo.downloadedFilePath)), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(i);
        } else if (updateInfo.updateMode == UpdateMode.DownloadBackground) {
            // Saves the finished background download so the next offerUpdate call finds it under
            // these keys.
            preferences.putLong(context, "DownloadedApkVersionCode", updateInfo.versionCode);
            preferences.putString(context, "DownloadedApkVersionName", updateInfo.versionName);

            StringBuilder builder = null;
            if (updateInfo.descriptions != null && updateInfo.descriptions.length > 0) {
                builder = new StringBuilder();
                for (String description : updateInfo.descriptions) {
                    // Descriptions are joined with a trailing separator, so ["a","b"] is stored as
                    // "a|b|".
                    builder.append(description).append("|");
                }
            }
            preferences.putString(context, "DownloadedApkVersionDescription", builder != null ? builder.toString() : null);

            preferences.putString(context, "DownloadedApkFilePath", updateInfo.downloadedFilePath);
            preferences.putLong(context, "DownloadedApkMinSkippableVersionCode", updateInfo.minSkippableVersionCode);
            downloading = false;
        } else {
            LOG.error("Unexpected update mode: " + updateInfo.updateMode);
        }
    }

    public static void onDownloadStopped(UpdateInfo updateInfo) {
        // Only background downloads set the flag, so other modes leave it unchanged.
        if (updateInfo.updateMode == UpdateMode.DownloadBackground) {
            downloading = false;
        }
    }

    public static void onDownloadAborted(UpdateInfo updateInfo) {
        // Same reset as onDownloadStopped, so a failed background download does not block the next
        // one.
        if (updateInfo.updateMode == UpdateMode.DownloadBackground) {
            downloading = false;
        }
    }
}
