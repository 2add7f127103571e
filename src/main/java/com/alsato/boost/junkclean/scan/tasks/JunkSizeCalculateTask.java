/*
 * Deletes the junk items grouped in a JunkGroupIndex and returns the total bytes freed, which
 * onResult passes to listener.onSizeFound. calculateTotalSize hands each non-empty group among the
 * first six group ids to a fixed pool of six threads. Each worker builds a JunkDeleter for its
 * group, deletes items by type, notifies the media store of deleted paths, then handles the
 * collected ProcessJunkItems. Workers add their freed bytes to a shared AtomicLong, which is read
 * after the pool is awaited for up to 30 minutes. Cancellation is checked before each group is
 * submitted and before each item is deleted.
 */
package com.alsato.boost.junkclean.scan.tasks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.MediaScanHelper;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.cache.JunkDeleter;
import com.alsato.boost.junkclean.model.JunkGroupIndex;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.MultiPathJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.model.item.ProcessJunkItem;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class JunkSizeCalculateTask extends RegisteredAsyncTask {

    private static final ThLogger LOG = ThLogger.forClass(JunkSizeCalculateTask.class);
    /**
     * Lets each JunkDeleter poll this task's cancelled state; one instance is shared by all
     * workers.
     */
    private final JunkDeleter.CancelChecker cancelChecker = new JunkDeleter.CancelChecker() {
        @Override
        public final boolean isCancelled() {
            return JunkSizeCalculateTask.this.isCancelled();
        }
    };

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private JunkGroupIndex groupIndex;
    /**
     * Optional; when it is null, onPrepare and onResult do nothing.
     */
    public JunkSizeListener listener;

    @Override
    protected final Object runTask() {
        return calculateTotalSize();
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected final void onResult(Object result) {
        // calculateTotalSize always returns a non-null Long, so unboxing for onSizeFound cannot
        // meet null.
        Long totalSize = (Long) result;
        if (listener != null) {
            listener.onSizeFound(totalSize);
        }
    }

    public JunkSizeCalculateTask(Context ctx, JunkGroupIndex groupIndex) {
        context = ctx.getApplicationContext();
        this.groupIndex = groupIndex;
    }

    private Long calculateTotalSize() {
        // Without an index nothing is deleted and 0 is reported.
        if (groupIndex == null) {
            return 0L;
        }
        final int[] groups = JunkItem.allGroupIds();
        ExecutorService executorService = Executors.newFixedThreadPool(6);
        final AtomicLong counter = new AtomicLong();
        // Only the first six entries of allGroupIds are visited, one per pool thread.
        for (int i = 0; i < 6; i++) {
            final int groupId = groups[i];
            // shutdown lets already-submitted workers keep running, but the count is read at once,
            // so it may omit their bytes.
            if (isCancelled()) {
                executorService.shutdown();
                return counter.get();
            }
            final Set<JunkItem> paths = groupIndex.groups.get(groupId);
            if (!CollectionUtils.isEmpty(paths)) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        JunkDeleter deleter = new JunkDeleter(context, paths);
                        deleter.cancelChecker = cancelChecker;
                        Collection<JunkItem> items = deleter.junkItems;
                        // Per-worker total: only items whose delete reported success count, and
                        // each adds its recorded size, not bytes measured on disk.
                        long deletedSize = 0L;
                        if (items != null && !deleter.junkItems.isEmpty()) {
                            // Process items are handled together after the other items
                            List<ProcessJunkItem> processItems = new ArrayList<>();
                            for (JunkItem item : deleter.junkItems) {
                                // After cancellation the loop stops at the next item, but paths
                                // deleted so far are still sent to the media store below.
                                if (deleter.cancelChecker != null && deleter.cancelChecker.isCancelled()) {
                                    break;
                                }
                                boolean deleted;
                                if (item instanceof CacheJunkItem) {
                                    deleted = deleter.deleteCacheItem((CacheJunkItem) item);
                                } else if (item instanceof KeyedJunkItem) {
                                    deleted = deleter.deleteKeyedItem((KeyedJunkItem) item);
                                } else if (item instanceof PathsJunkItem) {
                                    deleted = deleter.deletePathsItem((PathsJunkItem) item);
                                } else if (item instanceof ApkJunkItem) {
                                    ApkJunkItem apkItem = (ApkJunkItem) item;
                                    // APK items are deleted here directly: a missing file counts
                                    // as not deleted, and a successful delete records its path for
                                    // the media-store batch.
                                    File file = new File(apkItem.apkPath);
                                    if (file.exists()) {
                                        if (file.delete()) {
                                            deleter.deletedPaths.add(apkItem.apkPath);
                                            deleted = true;
                                        } else {
                                            JunkDeleter.LOG.error("Fail to delete apk file, path: " + apkItem.apkPath);
                                            deleted = false;
                                        }
                                    } else {
                                        JunkDeleter.LOG.error("Apk file does not exist, name: " + apkItem.title);
                                        deleted = false;
                                    }
                                } else if (item instanceof ProcessJunkItem) {
                                    processItems.add((ProcessJunkItem) item);
                                    // Counted as not deleted for now; their sizes are added after
                                    // deleteProcessItems runs below.
                                    deleted = false;
                                } else if (item instanceof MultiPathJunkItem) {
                                    deleted = deleter.deleteMultiPathItem((MultiPathJunkItem) item);
                                } else {
                                    deleted = false;
                                }
                                if (deleted) {
                                    deletedSize += item.size.get();
                                }
                                // Notify the media store in batches of deleted paths
                                if (deleter.deletedPaths.size() >= 100) {
                                    MediaScanHelper.scanFiles(deleter.context, deleter.deletedPaths.toArray(new String[0]));
                                    deleter.deletedPaths.clear();
                                    JunkDeleter.LOG.debug("MediaStoreHelper scan");
                                }
                            }
                            // Flushes paths left below the batch size; with 250 deleted paths,
                            // scans go out at 100 and 200 in the loop and the last 50 here.
                            if (!deleter.deletedPaths.isEmpty()) {
                                MediaScanHelper.scanFiles(deleter.context, deleter.deletedPaths.toArray(new String[0]));
                                deleter.deletedPaths.clear();
                                JunkDeleter.LOG.debug("MediaStoreHelper scan");
                            }
                            // Skipped on cancellation; otherwise every collected process item's
                            // size is counted after deleteProcessItems, with no per-item success
                            // check.
                            if ((deleter.cancelChecker == null || !deleter.cancelChecker.isCancelled()) && !processItems.isEmpty()) {
                                deleter.deleteProcessItems(processItems);
                                for (ProcessJunkItem processItem : processItems) {
                                    deletedSize += processItem.size.get();
                                }
                            }
                        }
                        // Also runs when the group yields no items, adding 0.
                        counter.addAndGet(deletedSize);
                    }
                });
            }
        }
        executorService.shutdown();
        try {
            // Waits for submitted workers; after 30 minutes or an interrupt, the count so far is
            // returned while workers may still be adding to it.
            executorService.awaitTermination(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            LOG.error(e);
        }

        return counter.get();
    }

    public interface JunkSizeListener {
        void onStart();

        void onSizeFound(long size);
    }
}
