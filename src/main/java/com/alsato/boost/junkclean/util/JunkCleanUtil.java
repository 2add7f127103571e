/*
 * Static helpers for junk cleaning. They delete files or empty directories and log any failures,
 * walk external storage to a fixed depth to report files by suffix, and resolve or test path
 * patterns under external storage in which segments starting with ">_<" are regular expressions.
 * They also turn APK install states into codes and display strings. findMatchingPaths and
 * matchesPath both rely on splitPath, which merges runs of literal segments into one relative path
 * so each run resolves in a single File step. getInstalledState produces the codes 0, 1 and 2,
 * which getApkStateText maps to text along with -1.
 */
package com.alsato.boost.junkclean.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.alsato.boost.res.R;
import com.alsato.boost.junkclean.cache.JunkFileCallback;
import com.alsato.boost.junkclean.model.NameSizePair;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Junk Clean tools.
 */
public class JunkCleanUtil {
    private static final ThLogger logger = ThLogger.forClass(JunkCleanUtil.class);

    /**
     * Throwing means that even reflective instantiation fails.
     */
    private JunkCleanUtil() {
        throw new IllegalStateException("JunkCleanUtil should not be instantiated");
    }

    /**
     * A missing path is a no-op. Directories go through FileUtils.deleteRecursively and files
     * through File.delete, and failures are only logged, never thrown.
     */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            if (!FileUtils.deleteRecursively(file)) {
                logger.error("Fail to delete dir, path: " + file.getAbsolutePath());
            }
        } else {
            if (!file.delete()) {
                logger.error("Fail to delete file, path: " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Removes only the direct children of dir and leaves dir itself in place. Each child is
     * removed with a plain File.delete().
     */
    public static void clearDirectory(File dir) {
        if (!dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            File[] subFiles = dir.listFiles();
            // listFiles returns null on an I/O error or when access is denied, and that case is
            // treated as nothing to clear.
            if (subFiles == null) {
                return;
            }
            for (File subFile : subFiles) {
                if (!subFile.delete()) {
                    logger.error("Fail to delete file, path: " + subFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Entries directly under the storage root are level 0, and level 3 returns at once. So
     * "x/y/a.apk" is found, but "x/y/z/a.apk" is not.
     */
    public static void searchFilesBySuffix(String suffix, JunkFileCallback callback) {
        File externalRoot = Environment.getExternalStorageDirectory();
        searchFilesBySuffixRecursive(externalRoot.listFiles(), suffix, callback, 0);
    }

    private static void searchFilesBySuffixRecursive(File[] files, String suffix, JunkFileCallback callback, int level) {
        if (level >= 3) {
            return;
        }

        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            // The cancel check runs before each entry. A break inside a nested call returns to the
            // parent loop, which checks again, so a cancel ends the whole walk.
            if (callback.isCancelled()) {
                break;
            }
            if (file.isDirectory()) {
                searchFilesBySuffixRecursive(file.listFiles(), suffix, callback, level + 1);
            } else if (file.getName().endsWith(suffix)) {
                // Each match is reported right away with its absolute path and length in bytes,
                // instead of being collected.
                NameSizePair nsp = new NameSizePair(file.getAbsolutePath(), file.length());
                logger.debug("path: " + file.getAbsolutePath());
                callback.onFileFound(nsp);
            }
        }
    }

    /**
     * Does this string has wildcard inside? Wildcard pattern is ">_<"
     */
    public static boolean hasWildcard(String text) {
        return text.contains(">_<");
    }

    /**
     * Returns the absolute path of every existing location under external storage that fits the
     * pattern, or an empty list when nothing matches.
     */
    public static List<String> findMatchingPaths(String pathPattern) {
        List<String> matchingPaths = new ArrayList<>();
        collectMatchingPaths(Environment.getExternalStorageDirectory(),
                splitPath(pathPattern), -1, matchingPaths);
        return matchingPaths;
    }

    /**
     * depth is the index of the last pattern piece already matched, with -1 meaning none. Literal
     * pieces are consumed in the loop, and the method recurses only at a wildcard piece, once for
     * each matching child.
     */
    private static void collectMatchingPaths(File file, List<String> splitedPath, int depth,
                                             List<String> matchingPaths) {
        File fileToCheck = file;
        int index = depth;
        while (true) {
            // A missing location at any step ends this branch without adding a result.
            if (!fileToCheck.exists()) {
                return;
            }

            // Trace for the pieces ["Android/data/", ">_<com\..*", "cache/"]: the root becomes
            // Android/data, each child whose name matches the regex recurses with index 1, and
            // each of those becomes child/cache, which is recorded if it exists.
            if (index < splitedPath.size() - 1) {
                index++;
                String name = splitedPath.get(index);
                // The marker is removed and the rest is used as a regex. Pattern.matches must
                // match the whole file name, not just part of it.
                if (name.contains(">_<")) {
                    // Has wild card
                    name = name.replace(">_<", "");
                    if (fileToCheck.isDirectory()) {
                        File[] subFiles = fileToCheck.listFiles();
                        if (subFiles != null && subFiles.length > 0) {
                            for (File subFile : subFiles) {
                                if (Pattern.matches(name, subFile.getName())) {
                                    collectMatchingPaths(subFile, splitedPath, index, matchingPaths);
                                }
                            }
                        }
                    }
                    // A wildcard piece always ends this frame, because the recursive calls
                    // continue from index.
                    return;
                } else {
                    // not have wild card
                    fileToCheck = new File(fileToCheck, name);
                }
            } else {
                // Every piece has been consumed and the location exists, so it is recorded.
                matchingPaths.add(fileToCheck.getAbsolutePath());
                return;
            }
        }
    }

    private static List<String> splitPath(String pathPattern) {
        String[] paths = pathPattern.split("/");
        int pathCount = paths.length;
        List<String> result = new ArrayList<>(pathCount);

        StringBuilder currentNonWildCardPath = null;
        for (int i = 0; i < pathCount; i++) {
            String path = paths[i];
            if (path.length() <= 0) {
                continue;
            }

            if (path.startsWith(">_<")) {
                // TextUtils.isEmpty takes the StringBuilder as a CharSequence and is true for
                // null.
                if (!TextUtils.isEmpty(currentNonWildCardPath)) {
                    result.add(currentNonWildCardPath.toString());
                    currentNonWildCardPath = null;
                }
                result.add(path);
            } else {
                if (currentNonWildCardPath == null) {
                    currentNonWildCardPath = new StringBuilder();
                }
                // A separator follows each literal segment, so every literal run ends with one, as
                // in "cache/".
                currentNonWildCardPath.append(path).append(File.separator);
            }

            // String.split drops trailing empty strings, so the last element is non-empty whenever
            // the pattern has any segment, and this flush is therefore reached.
            if (i == pathCount - 1) {
                if (!TextUtils.isEmpty(currentNonWildCardPath)) {
                    result.add(currentNonWildCardPath.toString());
                }
            }
        }
        return result;
    }

    public static boolean matchesPath(String pathPattern) {
        File fileToCheck = Environment.getExternalStorageDirectory();
        List<String> splitedPath = splitPath(pathPattern);
        int index = -1;
        while (fileToCheck.exists()) {
            // Every piece has been consumed and each literal step existed.
            if (index >= splitedPath.size() - 1) {
                return true;
            }
            index++;
            String name = splitedPath.get(index);
            if (name.startsWith(">_<")) {
                // Has a folder that's a scan wildcard, use regex
                name = name.replace(">_<", "");
                if (fileToCheck.isDirectory()) {
                    File[] subFiles = fileToCheck.listFiles();
                    if (subFiles != null && subFiles.length > 0) {
                        for (File subFile : subFiles) {
                            if (Pattern.matches(name, subFile.getName())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            } else {
                fileToCheck = new File(fileToCheck, name);
            }
        }
        return false;
    }

    /**
     * Maps installedState codes to display strings. Codes 0 to 2 are the values getInstalledState
     * returns; -1 is shown as broken, and unknown codes are logged and shown as not installed.
     */
    public static String getApkStateText(Context context, ApkJunkItem apkJunkItem) {
        String apkState;
        if (apkJunkItem.installedState == -1) {
            apkState = context.getString(R.string.broken);
        } else if (apkJunkItem.installedState == 0) {
            apkState = context.getString(R.string.installed);
        } else if (apkJunkItem.installedState == 1) {
            apkState = context.getString(R.string.not_installed);
        } else if (apkJunkItem.installedState == 2) {
            apkState = context.getString(R.string.new_version);
        } else {
            logger.error("Unknown Apkjunkitem state, state: " + apkJunkItem.installedState);
            apkState = context.getString(R.string.not_installed);
        }
        return apkState;
    }

    /**
     * Returns 0 if installed, 1 if not installed, 2 if the apk has a newer version than the installed one.
     */
    public static int getInstalledState(Context context, AndroidUtils.ApkInfo apkInfo) {
        int state;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        // Without a PackageManager, the APK is reported as not installed.
        if (pm == null) {
            return 1;
        }
        try {
            // A NameNotFoundException leaves pi null, which is treated as not installed.
            pi = pm.getPackageInfo(apkInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        if (pi == null) {
            state = 1;
        } else {
            // An archive versionCode of 0 or less skips the comparison and counts as installed.
            // For example, archive version 12 against installed version 10 gives 2, while 10
            // against 10, or against 12, gives 0.
            if (apkInfo.versionCode <= 0) {
                state = 0;
            } else {
                if (apkInfo.versionCode > pi.versionCode) {
                    state = 2;
                } else {
                    state = 0;
                }
            }
        }
        return state;
    }
}
