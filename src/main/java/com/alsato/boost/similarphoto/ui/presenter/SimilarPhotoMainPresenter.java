/*
 * Drives the similar photo screen. It asks for storage permission, runs the scan task that groups
 * similar photos and hands checked photos to MoveToRecycleBinTask, reporting each step to the
 * attached view. Both tasks run in the background with listeners that call the view directly.
 * Found groups and cancellation are the exception: they go through a sampled subject that delivers
 * them on the main thread. The groups from the last finished scan or delete are kept in
 * photoGroups and passed to the next delete. onTakeView builds the permission helper and the
 * pipeline, and onDropView tears both down and cancels the tasks.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import android.Manifest;

import com.alsato.boost.resources.R;
import com.alsato.boost.similarphoto.recyclebin.task.MoveToRecycleBinTask;
import com.alsato.boost.similarphoto.recyclebin.task.ScanSimilarPhotosTask;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 相似照片主页的Presenter
 */
public class SimilarPhotoMainPresenter extends AbstractPresenter implements SimilarPhotoContract.Presenter {
    private static final ThLogger LOGGER = ThLogger.forClass(SimilarPhotoMainPresenter.class);
    /**
     * Both storage permissions are checked and requested together.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Newest scan task and newest delete task; onDropView cancels whichever is set.
     */
    private ScanSimilarPhotosTask scanTask;
    private MoveToRecycleBinTask deleteTask;

    /**
     * Created and registered in onTakeView and unregistered in onDropView. checkPermissions and
     * onDropView use it without a null check, so both rely on onTakeView having run.
     */
    private RuntimePermissionManager permissionHelper;
    // Serialized: the scan's worker threads (hashing and clarity) all emit into it at once.
    private Subject<ScanResult> subject = PublishSubject.<ScanResult>create().toSerialized();
    /**
     * Disposed in onDropView.
     */
    private Disposable scanSubscription;
    /**
     * Set when a scan or a delete completes. deletePhotos passes it to the next task, and it is
     * still null if neither has finished.
     */
    private List<PhotoGroup> photoGroups;

    /**
     * Reports the outcome of a permission request to the view, if one is still attached.
     */
    private final RuntimePermissionManager.ResultListener permissionListener = new RuntimePermissionManager.ResultListener() {
        @Override
        public void onResult(boolean granted) {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.setPermissionGranted(granted);
        }
    };

    /**
     * One listener object is reused for every delete task.
     */
    private final MoveToRecycleBinTask.MoveListener deleteListener = new MoveToRecycleBinTask.MoveListener() {
        @Override
        public void onStart(String photoName, int totalPhotoCount) {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.showDeleteProgress(photoName, totalPhotoCount);
        }

        @Override
        public void onProgress(int deleteCount) {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.showDeleteCount(deleteCount);
        }

        @Override
        public void onComplete(List<PhotoGroup> holders, long deletedSize, int successCount, int failedCount) {
            // Stored before the view check, so the groups returned by the task still feed the next
            // deletePhotos even when no view is attached.
            photoGroups = holders;
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }

            view.showDeleteResult(holders, deletedSize, successCount);

            // A failure is logged as an error with both counts, but the view receives only
            // successCount.
            if(failedCount>0) {
                LOGGER.error("Fail to clean similar photos, successCount: "+successCount+", failedCount: "+failedCount);
            }else{
                LOGGER.debug("Success to clean similar photos, successCount: "+successCount);
            }
        }
    };

    /**
     * Start, progress and completion go straight to the view. Found groups and cancellation go
     * into the sampled subject instead.
     */
    private final ScanSimilarPhotosTask.ScanListener scanListener = new ScanSimilarPhotosTask.ScanListener() {

        @Override
        public void onStart() {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.onScanStarted();
        }

        @Override
        public void onScanStarted() {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.onScanFinished();
        }

        @Override
        public void onCancelled() {
            // Cancellation travels as a ScanResult with empty set to true, which the subscriber
            // turns into view.onDeleteFinished.
            ScanResult scanResult = new ScanResult();
            scanResult.empty = true;
            subject.onNext(scanResult);
        }

        @Override
        public void onProgress(int folderPathRes, int photoCount) {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }
            view.showScanProgress(folderPathRes, photoCount);
        }

        @Override
        public void onGroupsFound(List<PhotoGroup> group) {
            // Each batch is pushed in full; with sampling, batches that are overtaken inside one
            // window never reach the view.
            ScanResult result = new ScanResult();
            result.empty = false;
            result.photos = group;
            subject.onNext(result);
        }

        @Override
        public void onComplete(List<PhotoGroup> group, long scannedSize) {
            SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
            if(view == null){
                return;
            }

            // Stored only when a view is attached, unlike delete completion, which stores before
            // checking.
            photoGroups = group;
            view.showScanResult(group, scannedSize);
        }
    };

    @Override
    protected void onTakeView(Object view) {
        SimilarPhotoContract.View view1 = (SimilarPhotoContract.View) view;
        permissionHelper = new RuntimePermissionManager(view1.getContext(), R.string.title_similar_photos);
        // Kept paired with unregisterReceiver in onDropView.
        permissionHelper.registerReceiver();
        Subject<ScanResult> source = subject;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        ObjectHelper.requireNonNull(unit, "unit is null");
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // The latest event of every 300 ms reaches the view, so a burst of updates redraws once.
        scanSubscription = source.sample(300L, unit, scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // Only ScanResult items are ever pushed into the subject, so this cast
                        // holds.
                        ScanResult scanResult = (ScanResult) o;
                        SimilarPhotoContract.View view = (SimilarPhotoContract.View) SimilarPhotoMainPresenter.this.view;
                        if(view == null){
                            return;
                        }
                        // A true empty flag marks cancellation; otherwise photos holds the latest
                        // batch of groups.
                        if(scanResult.empty) {
                            view.onDeleteFinished();
                        }else{
                            view.showPhotoGroups(scanResult.photos);
                        }
                    }
                });
    }

    @Override
    protected void onDropView() {
        permissionHelper.unregisterReceiver();

        // Each task loses its listener first, and is then cancelled and released.
        if(scanTask != null) {
            scanTask.listener = null;
            scanTask.cancel(true);
            scanTask = null;
        }
        if(deleteTask != null) {
            deleteTask.listener = null;
            deleteTask.cancel(true);
            deleteTask = null;
        }

        // Once disposed, events that running tasks still push into the subject go nowhere.
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            scanSubscription.dispose();
            scanSubscription = null;
        }
    }

    @Override
    public void checkPermissions() {
        SimilarPhotoContract.View view = (SimilarPhotoContract.View) this.view;
        if(view == null){
            return;
        }

        // If both permissions are already granted, the view is told synchronously and no request
        // is made. Otherwise the answer arrives later through permissionListener.
        if(permissionHelper.hasPermissions(PERMISSIONS)) {
            view.setPermissionGranted(true);
            return;
        }

        permissionHelper.requestPermissions(PERMISSIONS, permissionListener);
    }

    @Override
    public void startScan() {
        SimilarPhotoContract.View view = (SimilarPhotoContract.View) this.view;
        if(view == null){
            return;
        }
        // Each call creates a new task; the field keeps only the newest one, and that is the one
        // onDropView cancels.
        scanTask = new ScanSimilarPhotosTask(view.getContext());
        scanTask.listener = scanListener;
        AsyncTaskUtils.execute(scanTask, new Void[0]);
    }

    @Override
    public void deletePhotos(Set<PhotoItem> lastCheckedPhotos) {
        SimilarPhotoContract.View view = (SimilarPhotoContract.View) this.view;
        if(view == null){
            return;
        }
        // photoGroups comes from the last completed scan or delete, so a delete should follow a
        // finished scan; the checked photos are passed on as given.
        deleteTask = new MoveToRecycleBinTask(view.getContext(), photoGroups, lastCheckedPhotos);
        deleteTask.listener = deleteListener;
        AsyncTaskUtils.execute(deleteTask, new Void[0]);
    }

    /**
     * Item type of the scan subject. It is either a cancellation marker (empty is true and photos
     * is unset) or a batch of found groups.
     */
    final class ScanResult {
        boolean empty = false;
        List<PhotoGroup> photos;
    }
}
