/*
 * Runs a SimilarPhotoFinder scan in the background and relays its events to a ScanListener:
 * cancellation checks go back to this task, progress travels through publishProgress as a progress
 * and max pair, and the finished ScanResult delivers the groups and total size on completion.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.alsato.boost.similarphoto.finder.SimilarPhotoFinder;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.List;

/**
 * 异步任务：扫描相似的图片。
 */
public final class ScanSimilarPhotosTask extends RegisteredAsyncTask {

    public ScanListener listener;

    @SuppressLint("StaticFieldLeak")
    private SimilarPhotoFinder scanner;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the task, which
     * must therefore have a Looper; onScanStarted is posted to that thread.
     */
    private Handler handler2 = new Handler();

    @Override
    protected final void onResult(Object result) {
        // Cast to ScanResult, matching the type runTask returns.
        final SimilarPhotoFinder.ScanResult r = (SimilarPhotoFinder.ScanResult) result;
        if (listener != null) {
            listener.onComplete(r.groups, r.totalSize);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // values数量与调用publishProgress方法时传递的参数有关。
        // The number of values is related to the parameters passed when the publishProgress method is invoked.
        final Integer[] v = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(v[0], v[1]);
        }
    }

    public ScanSimilarPhotosTask(Context context) {
        scanner = new SimilarPhotoFinder(context, new SimilarPhotoFinder.Listener() {
            @Override
            public boolean isCancelled() {
                // Lets the finder stop early once this task has been cancelled.
                return ScanSimilarPhotosTask.this.isCancelled();
            }

            @Override
            public void onQueryFinished() {
                if (listener != null) {
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanStarted();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                // 通过publishProgress转到UI线程。
                // Forwarded to the UI thread through publishProgress.
                ScanSimilarPhotosTask.this.publishProgress(new Integer[]{progress, max});
            }

            @Override
            public void onGroupsChanged(List<PhotoGroup> groups) {
                if (listener != null) {
                    listener.onGroupsFound(groups);
                }
            }

            @Override
            public void onPhotoHashed() {
                if (listener != null) {
                    listener.onCancelled();
                }
            }

        });
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected final Object runTask() {
        // Once scanner is cleared, running this task a second time would throw a
        // NullPointerException, so each task scans only once.
        SimilarPhotoFinder.ScanResult result = scanner.findSimilarPhotos();
        // GC
        scanner = null;
        return result;
    }

    // 扫描开始，发现图片组，扫描结束，进度更新对listen进行回调
    public interface ScanListener {
        void onStart();
        void onScanStarted();
        void onGroupsFound(List<PhotoGroup> groups);
        void onComplete(List<PhotoGroup> groups, long totalSize);
        void onProgress(int progress, int max);

        void onCancelled();
    }
}
