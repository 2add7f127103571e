/*
 * Runs the junk scan screen. onTakeView creates the handler and registers the permission manager.
 * requestStoragePermission answers at once when the storage permissions are held, and otherwise
 * requests them. startScan starts two threads on a fresh JunkScanManager: ProgressPoller posts a
 * copy of the per-category progress every 200 ms while scanning is true. The worker seeds progress
 * entries, runs file then media scanning, pads to at least 4 seconds and posts showScanFinished.
 * collectScanResults turns the manager's results into titled JunkCategory objects plus the
 * selected items, and stops the poller. onDropView undoes onTakeView and cancels the scan.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.JunkItemInfo;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.scan.FileJunkScanner;
import com.alsato.boost.junkclean.cache.MemoryJunkSupport;
import com.alsato.boost.junkclean.scan.JunkScanManager;
import com.alsato.boost.junkclean.scan.MediaJunkScanner;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanJunkPresenter extends AbstractPresenter implements ScanJunkContract.Presenter {

    /**
     * Progress, completion and results reach the view only through posts to this handler. They
     * therefore run on the looper of the thread that bound the view.
     */
    private Handler handler;
    private JunkScanManager scanner;
    /**
     * Controls ProgressPoller's loop. Only collectScanResults and onDropView set it false; the end
     * of a scan doesn't. Progress posts therefore continue after showScanFinished until results
     * are collected or the view is dropped.
     */
    private volatile boolean scanning = true;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private RuntimePermissionManager permissionHelper;

    private static final ThLogger log = ThLogger.forClass(ScanJunkPresenter.class);

    private final RuntimePermissionManager.ResultListener permissionCallback = new RuntimePermissionManager.ResultListener() {
        @Override
        public void onResult(boolean granted) {
            ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
            if (view == null){
                return;
            }

            view.onPermissionResult(granted);
        }
    };

    @Override
    protected void onTakeView(Object baseView) {
        ScanJunkContract.View2 view = (ScanJunkContract.View2) baseView;
        handler = new Handler();
        permissionHelper = new RuntimePermissionManager(view.getContext(), R.string.title_junk_clean);
        // Registered here and unregistered in onDropView; the two calls must stay paired.
        permissionHelper.registerReceiver();
    }

    @Override
    protected void onDropView() {
        // Cleared first so the poller leaves its loop at its next check, after at most one more
        // 200 ms sleep.
        scanning = false;
        // Assumes onTakeView ran, since permissionHelper and handler are created there.
        permissionHelper.unregisterReceiver();
        if (scanner != null){
            scanner.cancel();
            scanner = null;
        }

        // Done last, so queued progress, finished and result posts are discarded. A post queued
        // after this still runs and relies on its own view check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startScan() {
        // A previous manager is cancelled. Its worker holds its own reference, so it is not
        // redirected to the new manager.
        if (scanner != null){
            scanner.cancel();
            scanner = null;
        }

        ScanJunkContract.View2 view = (ScanJunkContract.View2) this.view;
        if (view == null){
            return;
        }

        scanner = new JunkScanManager(view.getContext());
        // Must be true before the poller starts, or the poller exits at once. collectScanResults
        // or onDropView may have cleared it.
        scanning = true;
        // 开启子线程更新进度
        new Thread(new ProgressPoller()).start();
        // Captured so the worker keeps using this manager even if startScan runs again and
        // replaces the field.
        final JunkScanManager startedScanner = scanner;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JunkScanManager currentScanner = startedScanner;
                // A JunkScanManager runs at most once; startScan creates a fresh instance for each
                // scan.
                if (currentScanner.started){
                    throw new IllegalStateException("Should not start scan more than once for per instance!");
                }
                currentScanner.started = true;
                long startTime = SystemClock.elapsedRealtime();

                int[] categories = JunkItem.allGroupIds();
                // Only the first six entries of allGroupIds are used, so that array must hold
                // at least six.
                for (int i = 0; i < 6; i++){
                    int category = categories[i];
                    // Category 3 (memory junk) is only scanned where supported
                    if (category != 3 || MemoryJunkSupport.isSupported()){
                        ScanProgress progress = new ScanProgress(category);
                        progress.state = 1;
                        // Appends happen under the progresses lock because the poller clones the
                        // same array from another thread.
                        synchronized (currentScanner.progresses) {
                            currentScanner.progresses.append(category, progress);
                        }
                    }
                }

                // Both scanners share the manager's progress array and scan state, so the poller's
                // clones show their progress.
                currentScanner.fileJunkScanner = new FileJunkScanner(currentScanner.context, currentScanner.progresses, currentScanner.scanState);
                currentScanner.mediaJunkScanner = new MediaJunkScanner(currentScanner.context, currentScanner.progresses, currentScanner.scanState);
                // Cancellation is checked before file scanning, before the item scan and before
                // media scanning. showScanFinished is posted whichever branch is taken.
                if (!currentScanner.cancelled){
                    FileJunkScanner fileScanner = currentScanner.fileJunkScanner;
                    fileScanner.scanData = fileScanner.prepareScanData();
                    List<JunkItemInfo> itemInfos = fileScanner.queryJunkItemInfos();
                    if (itemInfos != null && !itemInfos.isEmpty() && !fileScanner.cancelled){
                        fileScanner.scanResult = fileScanner.scanJunkItems(itemInfos);
                    }

                    if (!currentScanner.cancelled){
                        currentScanner.mediaJunkScanner.scan();
                        // Let the scan last at least 4 seconds
                        long elapsed = SystemClock.elapsedRealtime() - startTime;
                        // Example: if scanning took 1,500 ms, the thread sleeps 2,500 ms; past
                        // 4,000 ms there is no wait. An interrupt is logged and the finish is
                        // posted early.
                        if (elapsed < 4000L){
                            try {
                                Thread.sleep(4000L - elapsed);
                            } catch (InterruptedException e) {
                                JunkScanManager.log.error(e);
                            }
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (view == null){
                            return;
                        }

                        view.showScanFinished();
                    }
                });
            }
        }).start();
    }

    @Override
    public void collectScanResults() {
        // 使零散的结果汇总到 SparseArray 中
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                if (view == null){
                    return;
                }

                // Needs a prior startScan, because scanner is null before it and after onDropView.
                // Clearing scanning right after this stops ProgressPoller's posts.
                SparseArray<ScanProgress> progresses = scanner.collectResults();
                scanning = false;

                final List<JunkCategory> categories = new ArrayList<>();
                final Set<JunkItem> selectedItems = new HashSet<>();

                int categoryCount = progresses.size();
                for (int i = 0; i < categoryCount; i++){
                    ScanProgress progress = progresses.valueAt(i);

                    String categoryTitle;
                    Context context = view.getContext();
                    // progress.mode picks the title. For example, mode 0 gives
                    // item_title_cache_junk and mode 5 gives item_title_clean_more. Any other
                    // value gets the unknown string and is logged.
                    switch (progress.mode){
                        case 3:{
                            categoryTitle = context.getString(R.string.item_title_memory_junk);
                            break;
                        }
                        case 0:{
                            categoryTitle = context.getString(R.string.item_title_cache_junk);
                            break;
                        }
                        case 1:{
                            categoryTitle = context.getString(R.string.item_title_ad_junk);
                            break;
                        }
                        case 4:{
                            categoryTitle = context.getString(R.string.item_title_residual_files);
                            break;
                        }
                        case 2:{
                            categoryTitle = context.getString(R.string.item_title_obsolete_apk);
                            break;
                        }
                        case 5:{
                            categoryTitle = context.getString(R.string.item_title_clean_more);
                            break;
                        }
                        default:{
                            categoryTitle = context.getString(R.string.unknown);
                            log.error("Unknown JunkCategoryItem category: " + progress.mode);
                        }
                    }
                    JunkCategory category = new JunkCategory(progress.mode, categoryTitle, progress.items);
                    category.totalSize = progress.foundSize.get();
                    categories.add(category);

                    // Only items flagged selected enter the set. A category with no items still
                    // appears in the list.
                    if (!CollectionUtils.isEmpty(progress.items)){
                        for (JunkItem item : progress.items){
                            if (item.selected){
                                selectedItems.add(item);
                            }
                        }
                    }
                }

                // Results are built on this background thread and delivered only through the post.
                // The post re-reads the view because the one read earlier may be stale.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanJunkContract.View2 newView = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (newView == null){
                            return;
                        }

                        newView.showScanResults(categories, selectedItems);
                    }
                });
            }
        }).start();
    }

    @Override
    public void requestStoragePermission() {
        ScanJunkContract.View2 view = (ScanJunkContract.View2) this.view;
        if (view == null){
            return;
        }

        // Both storage permissions are checked together. When they are held, the view gets true
        // directly and no request is made.
        boolean result = permissionHelper.hasPermissions(permissions);
        if (result){
            view.onPermissionResult(true);
        }else {
            // The answer arrives later through permissionCallback, which drops it if the view has
            // gone.
            permissionHelper.requestPermissions(permissions, permissionCallback);
        }
    }

    private final class ProgressPoller implements Runnable{

        @Override
        public void run() {
            // Posts do not wait for earlier ones to run: one post is queued per roughly 200 ms
            // until scanning turns false.
            while (scanning){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (view == null){
                            return;
                        }

                        SparseArray<ScanProgress> snapshot;
                        // Cloned under the same lock the worker appends under, so later appends
                        // don't change the view's copy. SparseArray.clone is shallow, so the
                        // ScanProgress objects themselves are still shared.
                        synchronized (scanner.progresses) {
                            snapshot = scanner.progresses.clone();
                        }
                        view.showScanProgress(snapshot);
                    }
                });

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short. The loop continues while scanning is
                    // true.
                    log.error(e);
                }
            }
        }
    }
}
