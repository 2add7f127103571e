/*
 * Drives the junk-notification screen. Queried cursors go through one subject and intercept
 * results through another, and both reach the view on the main thread. onTakeView must run first
 * because it builds the manager and both subscriptions. After that, onStart loads and listens for
 * interception events, onStop stops listening, and onDropView disposes the subscriptions. Cleaning
 * runs as a background task that reports back through a shared callback, and each interception
 * event triggers a fresh load.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.database.Cursor;

import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.db.JunkNotificationManager;
import com.alsato.boost.notificationclean.filter.CleanNotificationTask;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.event.NotificationInterceptedEvent;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通知垃圾清理
 */
public class NotificationCleanMainPresenter extends AbstractPresenter implements NotificationCleanMainContract.Presenter {
    static final ThLogger LOG = ThLogger.forClass(NotificationCleanMainPresenter.class);

    private JunkNotificationManager notificationManager;
    private io.reactivex.disposables.Disposable loadSubscription;
    private io.reactivex.disposables.Disposable cleanSubscription;

    private io.reactivex.subjects.PublishSubject<Cursor> cursorSubject;
    private io.reactivex.subjects.PublishSubject<Boolean> cleanResultSubject;
    /**
     * Kept as a field so every clean task reports through the same callback. It rereads the view
     * when the task finishes because the view may have been dropped in the meantime.
     */
    private final CleanNotificationTask.OnCleanCompleteListener cleanCallback = () -> {
        NotificationCleanMainContract.View2 view = (NotificationCleanMainContract.View2) this.view;
        if (view == null) {
            return;
        }
        view.onCleanFinished();
    };

    public NotificationCleanMainPresenter() {
        // A PublishSubject keeps no items, so anything pushed before onTakeView subscribes is
        // lost.
        cursorSubject = io.reactivex.subjects.PublishSubject.create();
        cleanResultSubject = io.reactivex.subjects.PublishSubject.create();
    }

    @Override
    protected final void onTakeView(Object contractView) {
        NotificationCleanMainContract.View2 view = (NotificationCleanMainContract.View2) contractView;
        // The manager needs the view's context, so loadNotifications cannot query anything before
        // onTakeView has run.
        notificationManager = new JunkNotificationManager(view.provideContext());

        // Only delivery moves to the main thread, where the cursor is wrapped. The query itself
        // runs on whichever thread called loadNotifications, because it is evaluated before
        // onNext.
        loadSubscription = cursorSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                
                .subscribe(cursor -> {
                    JunkNotificationCursor cursorInfo = new JunkNotificationCursor(cursor);
                    NotificationCleanMainContract.View2 view1 = (NotificationCleanMainContract.View2) this.view;
                    if (view1 != null) {
                        view1.showNotificationInfo(cursorInfo);
                    }
                });

        cleanSubscription = cleanResultSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                
                .subscribe(isSuccess -> {
                    NotificationCleanMainContract.View2 view12 = (NotificationCleanMainContract.View2) this.view;
                    if (view12 == null) {
                        return;
                    }
                    LOG.debug("=> clean junk noti complete");

                    // A false result is only logged, so the view hears nothing when an intercept
                    // change fails.
                    if (isSuccess) {
                        view12.showCleanComplete();
                    }
                });
    }

    @Override
    protected final void onStart() {
        loadNotifications();
        // The check stops repeated onStart calls from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected final void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void onDropView() {
        // Each subscription is disposed only if onTakeView created it and it is still live. The
        // subjects stay open for the next view.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        if (cleanSubscription != null && !cleanSubscription.isDisposed()) {
            cleanSubscription.dispose();
        }
    }
    @Override
    public final void loadNotifications() {
        LOG.debug("==> loadJunkNotifications");
        NotificationCleanMainContract.View2 view = (NotificationCleanMainContract.View2) this.view;
        if (view == null) {
            return;
        }
        cursorSubject.onNext(notificationManager.queryNotifications());
    }

    @Override
    public final void cleanNotifications() {
        NotificationCleanMainContract.View2 view = (NotificationCleanMainContract.View2) this.view;
        if (view == null) {
            return;
        }
        CleanNotificationTask cleanNotificationTask = new CleanNotificationTask(view.provideContext());
        cleanNotificationTask.listener = cleanCallback;
        // The task runs asynchronously, and its listener fires cleanCallback when it is done.
        AsyncTaskUtils.execute(cleanNotificationTask, new Void[0]);
        // The preference is cleared as soon as the task is queued, not when the task finishes.
        NotificationCleanPrefs.setShowOpenSuccessInList(view.provideContext(), false);
    }

    @Override
    public final void setInterceptType(String packageName, int type) {
        NotificationCleanMainContract.View2 view = (NotificationCleanMainContract.View2) this.view;
        if (view == null) {
            return;
        }
        // Runs synchronously on the caller's thread; only the delivery of the result is moved to
        // the main thread.
        Boolean aBoolean = NotificationCleanManager.getInstance(view.provideContext()).cleanNotification(false, packageName, type);
        cleanResultSubject.onNext(aBoolean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationInterceptedEvent e) {
        LOG.debug("Receive Notification JunkClean Event");
        loadNotifications();
    }
}
