package com.alsato.boost.junkclean.cache;

import android.content.Context;

import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.MultiPathJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.model.item.ProcessJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Deletes the junk items of one group. Each delete method removes the item's paths and answers
 * whether none of them is left; the paths it removed collect in deletedPaths for the media store.
 */
public class JunkDeleter {
    public static final ThLogger LOG = ThLogger.forClass(JunkDeleter.class);

    public final Context context;
    public final Collection<JunkItem> junkItems;
    public final List<String> deletedPaths = new ArrayList<>();
    public CancelChecker cancelChecker;

    public JunkDeleter(Context context, Set<JunkItem> junkItems) {
        this.context = context.getApplicationContext();
        this.junkItems = junkItems;
    }

    public boolean deleteCacheItem(CacheJunkItem item) {
        boolean deleted = deletePaths(item.paths);
        if (deleted) {
            // Leftover files of a removed app: its rule entry is done with.
            synchronized (RuleCache.getRuleMap()) {
                RuleCache.getRuleMap().remove(item.key);
            }
            JunkCleanPrefs.setLastCleanResidualJunkTime(context, System.currentTimeMillis());
        }
        return deleted;
    }

    public boolean deleteKeyedItem(KeyedJunkItem item) {
        return deletePaths(item.paths);
    }

    public boolean deletePathsItem(PathsJunkItem item) {
        return deletePaths(item.paths);
    }

    public boolean deleteMultiPathItem(MultiPathJunkItem item) {
        return deletePaths(item.paths);
    }

    /**
     * Kills the apps behind the items. The summary item (no app of its own) stands for all the
     * running apps, which are then read afresh and killed.
     */
    public void deleteProcessItems(List<ProcessJunkItem> items) {
        PhoneBoostManager manager = PhoneBoostManager.getInstance(context);
        List<AppProcess> processes = new ArrayList<>();
        boolean all = false;
        for (ProcessJunkItem item : items) {
            if (item.processInfo != null) {
                processes.add(item.processInfo);
            } else {
                all = true;
            }
        }
        if (all) {
            List<AppProcess> running = manager.scanRunningProcesses(null).items;
            if (running != null) {
                processes.addAll(running);
            }
        }
        manager.cleanProcesses(processes);
    }

    private boolean deletePaths(List<String> paths) {
        boolean allGone = true;
        if (paths == null) {
            return true;
        }
        for (String path : paths) {
            if (cancelChecker != null && cancelChecker.isCancelled()) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            JunkCleanUtil.deleteFile(file);
            if (file.exists()) {
                LOG.error("Fail to delete junk, path: " + path);
                allGone = false;
            } else {
                deletedPaths.add(path);
            }
        }
        return allGone;
    }

    public interface CancelChecker {
        boolean isCancelled();
    }
}
