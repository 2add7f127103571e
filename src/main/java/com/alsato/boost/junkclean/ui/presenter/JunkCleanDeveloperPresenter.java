/*
 * Supports developer testing of junk cleaning. startTestTask runs an EmptyFolderScanTask whose
 * listener forwards each reported folder and count to the view. createTestFiles reads junk item
 * records from JunkDatabase on a new thread. For records with a usable package name, it makes a
 * folder under external storage holding a 10 MB file, then posts completion through the handler.
 * onTakeView must run before onDropView, because the handler that onDropView clears is created
 * there.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.os.Environment;
import android.os.Handler;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.model.JunkItemInfo;
import com.alsato.boost.junkclean.cache.JunkDatabase;
import com.alsato.boost.junkclean.scan.tasks.EmptyFolderScanTask;
import com.alsato.boost.junkclean.ui.contract.JunkCleanDeveloperContract;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class JunkCleanDeveloperPresenter extends AbstractPresenter
        implements JunkCleanDeveloperContract.Presenter {

    private EmptyFolderScanTask developerTask;
    /**
     * Built with the no-argument constructor in onTakeView, so it posts to the looper of the
     * thread that bound the view. The file-creating thread reports completion through it.
     */
    private Handler handler;
    /**
     * Volatile because onDropView sets it while the file-creating thread reads it.
     */
    private volatile boolean cancelled = false;

    private EmptyFolderScanTask.EmptyFolderListener taskCallback = new EmptyFolderScanTask.EmptyFolderListener() {
        @Override
        public void reportFolder(final String folder) {
            JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
            if (view == null){
                return;
            }
            view.showTestFilePath(folder);
        }

        @Override
        public void reportCount(final int count) {
            JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
            if (view == null){
                return;
            }
            view.showTestFileCount(count);
        }
    };

    private static final ThLogger log = ThLogger.forClass(JunkCleanDeveloperPresenter.class);

    @Override
    protected void onDropView() {
        // The flag is set first so that each creation loop stops at its next item check. Removing
        // pending posts then discards any queued showTestFinished.
        cancelled = true;
        // The handler is created in onTakeView, so unbinding assumes a bind came first.
        handler.removeCallbacksAndMessages(null);
        if (developerTask != null){
            // The listener is cleared before cancelling, so the task keeps no reference back to
            // this presenter.
            developerTask.listener = null;
            developerTask.cancel(true);
            developerTask = null;
        }
    }

    @Override
    public void startTestTask() {
        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) this.view;
        if (view == null){
            return;
        }

        // Each call replaces the field. An earlier task keeps running and is no longer reachable
        // from onDropView.
        developerTask = new EmptyFolderScanTask();
        developerTask.listener = taskCallback;
        AsyncTaskUtils.execute(developerTask, new Void[0]);
    }

    @Override
    protected void onTakeView(Object view) {
        handler = new Handler();
    }

    @Override
    public void createTestFiles() {
        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) this.view;
        if (view == null){
            return;
        }

        // Reset so that a run after an earlier drop can proceed. The database is fetched here
        // because the context is only reachable while a view is bound.
        cancelled = false;
        final JunkDatabase junkDatabase = JunkDatabase.getInstance(view.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<JunkItemInfo> firstLevelItemList = junkDatabase.queryItemsByType(2);
                if (!CollectionUtils.isEmpty(firstLevelItemList)){
                    // count tracks only successful creations, and the limit is checked before each
                    // attempt. When count is 1000 the test passes once more, so a pass creates at
                    // most 1001 files.
                    int count = 0;
                    for (JunkItemInfo item : firstLevelItemList){
                        // Failed attempts (wildcard names, existing folders, IO errors) don't
                        // count, so a pass may try far more items than it creates.
                        if (count <= 1000 && !cancelled){
                            if (createTestFile(item)){
                                count++;
                            }
                        } else {
                            break;
                        }
                    }
                }

                List<JunkItemInfo> secondLevelItemList = junkDatabase.queryItemsByType(1);
                if (!CollectionUtils.isEmpty(secondLevelItemList)){
                    int count = 0;
                    for (JunkItemInfo item: secondLevelItemList){
                        if (count <= 1000 && !cancelled){
                            if (createTestFile(item)){
                                count++;
                            }
                        }else {
                            break;
                        }
                    }
                }

                List<JunkItemInfo> apkItemList = junkDatabase.queryItemsByType(3);
                if (!CollectionUtils.isEmpty(apkItemList)){
                    int count = 0;
                    for (JunkItemInfo item : apkItemList){
                        if (count <= 1000 && !cancelled){
                            if (createTestFile(item)){
                                count++;
                            }
                        }else {
                            break;
                        }
                    }
                }

                // Posted even after cancellation. The view is re-read when the post runs, so a
                // post made after unbinding still runs and relies on that null check.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
                        if (view == null){
                            return;
                        }

                        view.showTestFinished();
                    }
                });
            }
        }).start();
    }

    // Creates a new folder on external storage holding a 10 MB test file
    private static boolean createTestFile(JunkItemInfo item) {
        // Package names containing a wildcard are skipped and reported as not created.
        if (JunkCleanUtil.hasWildcard(item.packageName)){
            return false;
        }

        File rootFile = new File(Environment.getExternalStorageDirectory(), item.packageName);
        // An existing folder also counts as failure, so a rerun never writes into a folder that is
        // already there. Only newly made folders are counted.
        if (rootFile.exists() || !rootFile.mkdirs()){
            return false;
        }

        boolean result = false;
        RandomAccessFile accessFile = null;
        File testFile = new File(rootFile, "test.log");
        try {
            accessFile = new RandomAccessFile(testFile, "rw");
            // Sets the file length to 10,485,760 bytes (10 * 1024 * 1024) without writing any
            // content.
            accessFile.setLength(10 * 1024 * 1024);

            result = true;
        } catch (IOException e) {
            // On IO failure the folder made above stays behind, but the item is not counted.
            log.error(e);
        } finally {
            if (accessFile != null){
                IoUtils.closeQuietly(accessFile);
            }
        }
        return result;
    }
}
