package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alsato.boost.junkclean.cache.AppNameResolver;
import com.alsato.boost.junkclean.cache.JunkDatabase;
import com.alsato.boost.junkclean.cache.RuleCache;
import com.alsato.boost.junkclean.model.JunkItemInfo;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans external storage by the junk rules of JunkDatabase. A rule names a package (c2), a path
 * under external storage that may hold ">_<regex" wildcard segments (c3) and a title (c4); its
 * type says what the path is:
 * 1 the app's cache: cache junk (category 0) while the app is installed, leftover files once it is
 * not; 2 ad files (category 1); 3 files the app leaves behind, leftover files once it is removed.
 * Leftover files go to RuleCache, from which AppCacheScanner reports them (category 4).
 */
public class FileJunkScanner {
    private static final ThLogger LOG = ThLogger.forClass(FileJunkScanner.class);
    private static final int PAGE_SIZE = 200;

    private final Context context;
    private final SparseArray<ScanProgress> progresses;
    private final Set<String> scanState;
    /**
     * The installed packages, read once before the rules are matched.
     */
    public Set<String> scanData;
    /**
     * How many junk items the rules gave.
     */
    public int scanResult;
    public volatile boolean cancelled;

    public FileJunkScanner(Context context, SparseArray<ScanProgress> progresses, Set<String> scanState) {
        this.context = context;
        this.progresses = progresses;
        this.scanState = scanState;
    }

    public Set<String> prepareScanData() {
        Set<String> installed = new java.util.HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            installed.add(info.packageName);
        }
        return installed;
    }

    /**
     * Every enabled rule, read page by page in rule order.
     */
    public List<JunkItemInfo> queryJunkItemInfos() {
        JunkDatabase database = JunkDatabase.getInstance(context);
        List<JunkItemInfo> infos = new ArrayList<>();
        int fromId = 1;
        while (!cancelled) {
            List<JunkItemInfo> page = database.queryItemsFrom(fromId, PAGE_SIZE);
            if (page == null || page.isEmpty()) {
                break;
            }
            for (JunkItemInfo info : page) {
                fromId = Math.max(fromId, info.sortOrder + 1);
                info.groupId = info.type == 2 ? 1 : (info.type == 1 || info.type == 3 ? 0 : -1);
                if (info.groupId >= 0 && !TextUtils.isEmpty(info.path)) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    public int scanJunkItems(List<JunkItemInfo> infos) {
        ScanProgress cacheProgress = progresses.get(0);
        ScanProgress adProgress = progresses.get(1);
        if (cacheProgress != null) {
            cacheProgress.state = 1;
        }
        if (adProgress != null) {
            adProgress.state = 1;
        }
        Map<String, KeyedJunkItem> cacheItems = new LinkedHashMap<>();
        Map<String, PathsJunkItem> adItems = new LinkedHashMap<>();
        Map<String, List<String>> residualPaths = new HashMap<>();
        AppNameResolver nameResolver = new AppNameResolver(context);
        int found = 0;
        for (JunkItemInfo info : infos) {
            if (cancelled) {
                return found;
            }
            List<String> paths = findPaths(info.path);
            if (paths.isEmpty()) {
                continue;
            }
            boolean installed = scanData != null ? scanData.contains(info.packageName)
                    : com.welvelix.common.util.AndroidUtils.isPackageInstalled(context, info.packageName);
            if (info.type == 2) {
                long size = sizeOf(paths);
                if (size <= 0 || adProgress == null) {
                    continue;
                }
                String title = TextUtils.isEmpty(info.comment) ? info.packageName : info.comment;
                PathsJunkItem item = adItems.get(title);
                if (item == null) {
                    item = new PathsJunkItem();
                    item.title = title;
                    item.selected = info.checked;
                    adItems.put(title, item);
                }
                addPaths(item.paths, item, paths, size, adProgress);
            } else if (installed && info.type == 1) {
                long size = sizeOf(paths);
                if (size <= 0 || cacheProgress == null) {
                    continue;
                }
                KeyedJunkItem item = cacheItems.get(info.packageName);
                if (item == null) {
                    item = new KeyedJunkItem(info.packageName);
                    item.title = nameResolver.resolveName(info.packageName);
                    if (TextUtils.isEmpty(item.title)) {
                        item.title = info.packageName;
                    }
                    item.comment = info.comment;
                    item.selected = info.checked;
                    item.isSystemCache = isSystemApp(info.packageName);
                    cacheItems.put(info.packageName, item);
                }
                addPaths(item.paths, item, paths, size, cacheProgress);
            } else if (!installed) {
                List<String> leftovers = residualPaths.get(info.packageName);
                if (leftovers == null) {
                    leftovers = new ArrayList<>();
                    residualPaths.put(info.packageName, leftovers);
                }
                leftovers.addAll(paths);
            }
        }
        found += report(cacheItems.values(), cacheProgress);
        found += report(adItems.values(), adProgress);
        synchronized (RuleCache.getRuleMap()) {
            RuleCache.getRuleMap().putAll(residualPaths);
        }
        if (cacheProgress != null) {
            cacheProgress.state = 2;
        }
        return found;
    }

    private void addPaths(List<String> itemPaths, JunkItem item, List<String> paths, long size, ScanProgress progress) {
        itemPaths.addAll(paths);
        scanState.addAll(paths);
        item.size.addAndGet(size);
        progress.foundSize.addAndGet(size);
    }

    private static int report(java.util.Collection<? extends JunkItem> items, ScanProgress progress) {
        if (progress == null) {
            return 0;
        }
        synchronized (progress.items) {
            progress.items.addAll(items);
        }
        return items.size();
    }

    /**
     * The existing paths a rule path names, not counting those already reported.
     */
    private List<String> findPaths(String pattern) {
        List<String> paths;
        if (JunkCleanUtil.hasWildcard(pattern)) {
            paths = JunkCleanUtil.findMatchingPaths(pattern);
        } else {
            paths = new ArrayList<>();
            File file = new File(Environment.getExternalStorageDirectory(), pattern);
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            }
        }
        List<String> newPaths = new ArrayList<>(paths.size());
        for (String path : paths) {
            if (!scanState.contains(path)) {
                newPaths.add(path);
            }
        }
        return newPaths;
    }

    private static long sizeOf(List<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += FileUtils.calculateSize(new File(path));
        }
        return size;
    }

    private boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.debug("Not installed: " + packageName);
            return false;
        }
    }
}
