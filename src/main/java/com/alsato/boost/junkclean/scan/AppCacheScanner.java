/*
 * Finds leftover files of apps that are no longer installed, using a rule map from package name to
 * path lists. For each such package whose paths hold any bytes, it reports a CacheJunkItem,
 * calling onSizeFound before onItemFound. It skips items already in the shared ScanProgress item
 * list. If nothing was reported and the shared list is empty, it may add one residual-files item,
 * gated by the time since the last residual clean or by the always-optimize setting. Cancellation
 * is checked once per rule entry.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.cache.AppNameResolver;
import com.alsato.boost.junkclean.cache.RuleCache;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppCacheScanner extends JunkScanner {

    /**
     * Turns package names into app labels for item titles.
     */
    private AppNameResolver labelProvider;

    public AppCacheScanner(Context context, ScanProgress options, Set<String> cleanedPaths) {
        super(context, options, cleanedPaths);
        labelProvider = new AppNameResolver(this.context);
    }

    @Override
    public final void scan(ScanCallback callback) {
        //try to get the list of cache file paths by rules
        Set<Map.Entry<String, List<String>>> ruleEntries = RuleCache.getRuleMap().entrySet();
        // Set only when an item is actually reported, so skipped duplicates do not block the
        // residual step.
        boolean foundResidual = false;
        if (!CollectionUtils.isEmpty(ruleEntries)) {
            for (Map.Entry<String, List<String>> entry : ruleEntries) {
                // Returning here also skips the residual step, so a cancelled scan reports nothing
                // more.
                if (callback.isCancelled()) {
                    return;
                }

                String pkg = entry.getKey();
                // App has been uninstalled
                if (!AndroidUtils.isPackageInstalled(context, pkg)) {
                    List<String> paths = entry.getValue();
                    // Calculate size of each paths
                    long totalSize = 0;
                    if (!CollectionUtils.isEmpty(paths)) {
                        for (String path : paths) {
                            totalSize += FileUtils.calculateSize(new File(path));
                        }
                    }
                    // Packages whose path list is null, empty or of zero total size are dropped
                    // here, so addAll below never receives a null list.
                    if (totalSize <= 0) {
                        continue;
                    }

                    // Keyed by package name, so it equals any other CacheJunkItem for the same
                    // package.
                    CacheJunkItem item = new CacheJunkItem(pkg);
                    // Get an App name (label)
                    String name = labelProvider.resolveName(pkg);
                    // Falls back to the package name when no label is found.
                    if (!TextUtils.isEmpty(name)) {
                        item.title = name;
                    } else {
                        item.title = pkg;
                    }

                    item.comment = context.getString(com.alsato.boost.base.R.string.comment_suggest_to_clean);
                    item.paths.addAll(paths);
                    item.selected = true;
                    item.size.set(totalSize);

                    // Skip items already found
                    if (!CollectionUtils.isEmpty(options.items) && options.items.contains(item)) {
                        continue;
                    }
                    // Reached only for new items. The contains check above uses key equality, so a
                    // package already in options.items is not reported again.
                    foundResidual = true;

                    // Notify result
                    callback.onSizeFound(item.size.get());
                    callback.onItemFound(item);
                }
            }
        }

        // Residual files

        // If there is no cache file found from rule, scanning the residual files
        if (CollectionUtils.isEmpty(options.items) && !foundResidual) {
            boolean shouldScanResidual = false;
            long now = System.currentTimeMillis();
            long lastCleanTimeMillis = JunkCleanPrefs.getLastCleanResidualJunkTime(context);
            // Scans again if the clock is behind the stored time or more than three minutes have
            // passed. For example, 200000 ms since the last clean passes and 120000 ms does not.
            if (now < lastCleanTimeMillis || (now - lastCleanTimeMillis) > 3 * 60 * 1000) {
                shouldScanResidual = true;
            }

            if (!shouldScanResidual) {
                // Inside that three-minute window, the always-optimize setting still allows the
                // residual item.
                if (CommonSettings.isAlwaysOptimizeEnabled(context)) {
                    shouldScanResidual = true;
                }
            }

            if (shouldScanResidual) {
                // A fixed key makes every residual item equal to every other one.
                CacheJunkItem item = new CacheJunkItem("com.residual.placeholder");
                item.selected = true;
                // Residual files
                item.title = context.getString(com.alsato.boost.base.R.string.item_title_total_residual_files);
                item.comment = context.getString(com.alsato.boost.base.R.string.comment_suggest_to_clean);

                double randomSize = Double.valueOf(Math.random()) * 1700 + 300;    //300K~2000k
                randomSize *= 1024;
                item.size.set((long) randomSize);

                // Notify result
                callback.onSizeFound(item.size.get());
                callback.onItemFound(item);
            }
        }
    }
}
