/*
 * Loads, restores and deletes recycled photos off the main thread and reports back to the attached
 * view. Loads run through one PublishSubject pipeline built in onTakeView: it calls
 * RecycleBinManager on an io thread and hands the result to the view on the main thread.
 * reloadPhotos only pushes a trigger into that pipeline. Restore and delete each run as one
 * background task whose listener forwards start, progress and completion to the view, and
 * completion triggers a reload. onDropView cancels both tasks, detaches their listeners and
 * disposes the pipeline.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import com.alsato.boost.common.SingletonEnum;
import com.alsato.boost.similarphoto.finder.RecycleBinManager;
import com.alsato.boost.similarphoto.recyclebin.task.DeleteRecycledPhotosTask;
import com.alsato.boost.similarphoto.recyclebin.task.RestoreRecycledPhotosTask;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;

/**
 * 照片回收站的MVP控制层
 */
public class PhotoRecycleBinPresenter extends AbstractPresenter implements PhotoRecycleBinContract.Presenter {
    static final ThLogger LOGGER = ThLogger.forClass(PhotoRecycleBinPresenter.class);
    /**
     * Created in onTakeView from the view's context and used only inside the pipeline's map step
     * on the io thread.
     */
    RecycleBinManager photoLoader;
    /**
     * Disposed and cleared in onDropView.
     */
    private Disposable loadSubscription;

    /**
     * At most one delete task and one restore task are kept; starting another cancels the previous
     * one and detaches its listener.
     */
    private DeleteRecycledPhotosTask deleteTask;
    private RestoreRecycledPhotosTask restoreTask;
    /**
     * Each item pushed here makes the pipeline fetch the list again; the item's value is ignored.
     */
    private PublishSubject<Object> subject = PublishSubject.create();

    /**
     * One listener object is reused for every delete task; each callback returns early once the
     * view is detached.
     */
    private final DeleteRecycledPhotosTask.DeleteListener deleteListener =  new DeleteRecycledPhotosTask.DeleteListener() {
        @Override
        public void onStart(String photoName, int totalPhotoCount) {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            // The task's total photo count is passed in the view's progress argument.
            view.showDeleteProgress(photoName, totalPhotoCount);
        }

        @Override
        public void onProgress(int deleteCount) {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            // Each tick carries the running delete count, which the view shows as its result.
            view.showDeleteResult(deleteCount);
        }

        @Override
        public void onComplete() {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            view.onDeleteCompleted();
            // Pushes a reload so the view receives the list as it now stands; both this and
            // onDeleteCompleted are skipped when no view is attached.
            reloadPhotos();
        }
    };

    /**
     * Same pattern as deleteListener, applied to restore tasks, and it also ends with a reload.
     */
    private final RestoreRecycledPhotosTask.RestoreListener restoreListener = new RestoreRecycledPhotosTask.RestoreListener() {
        @Override
        public void onStart(String photoName, int totalPhotoCount) {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            view.showRestoreProgress(photoName, totalPhotoCount);
        }

        @Override
        public void onProgress(int restoreCount) {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            view.showRestoreResult(restoreCount);
        }

        @Override
        public void onComplete() {
            PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
            if(view == null){
                return;
            }
            view.onRestoreCompleted();
            reloadPhotos();
        }
    };

    @Override
    protected void onTakeView(Object view) {
        PhotoRecycleBinContract.View view1 = (PhotoRecycleBinContract.View) view;
        photoLoader = new RecycleBinManager(view1.getContext());
        // Each trigger switches to an io thread, loads the recent deleted photos, switches to the
        // main thread and reaches showPhotos.
        loadSubscription = subject.observeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return photoLoader.getRecentDeletedPhotos();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LOGGER.error(throwable);
                    }
                })
                .retry()
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // Casts back from the raw Object produced by the untyped map; the view
                        // receives it as its list of DaysLeftGroup.
                        List daysLeftGroupList = (List) o;
                        PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) PhotoRecycleBinPresenter.this.view;
                        // The view is read at delivery time on the main thread, so it may already
                        // be gone.
                        if(view != null) {
                            view.showPhotos(daysLeftGroupList);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) {
                        Throwable throwable = (Throwable) o;
                        LOGGER.error(throwable);
                    }
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    protected void onDropView() {
        // Each task is cancelled, unhooked from the listener and released, so nothing is left for
        // a later start to replace.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.listener = null;
            deleteTask = null;
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.listener = null;
            restoreTask = null;
        }

        // After disposal a reload reaches no subscriber.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    @Override
    public void reloadPhotos() {
        // Emits a placeholder as the trigger. PublishSubject keeps no items, so a reload sent
        // before onTakeView or after onDropView is lost.
        subject.onNext(SingletonEnum.INSTANCE);
    }

    @Override
    public void restorePhotos(Set<RecycledPhotoRecord> records) {
        // The earlier restore task is cancelled and detached first, even when no view is attached
        // and no new task starts.
        if(restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.listener = null;
        }

        PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) this.view;
        if(view == null){
            return;
        }
        // The task gets the view's context and the chosen records, and reports through the shared
        // restoreListener.
        restoreTask = new RestoreRecycledPhotosTask(view.getContext(), records);
        restoreTask.listener = restoreListener;
        // Runs with no parameters because the records were already given in the constructor.
        AsyncTaskUtils.execute(restoreTask, new Void[0]);
    }

    @Override
    public void deletePhotos(Set<RecycledPhotoRecord> records) {
        // Same replacement rule as restorePhotos: the earlier delete task is cancelled before the
        // view check.
        if(deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.listener = null;
        }

        PhotoRecycleBinContract.View view = (PhotoRecycleBinContract.View) this.view;
        if(view == null){
            return;
        }
        deleteTask = new DeleteRecycledPhotosTask(view.getContext(), records);
        deleteTask.listener = deleteListener;
        AsyncTaskUtils.execute(deleteTask, new Void[0]);
    }
}
