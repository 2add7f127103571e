/*
 * Backs the per-app notification interception settings. It builds the list of apps on a background
 * thread and shows it on the main thread. It also flips one app's interception flag and writes it
 * straight to the config table. A fresh subscription composite is made in onTakeView and disposed
 * in onDropView, so onTakeView has to run before either loading or dropping.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.content.ContentValues;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.alsato.boost.notificationclean.db.NotificationCleanConfigManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

/**
 * 允许应用拦截通知
 */
public class NotificationCleanSettingPresenter extends AbstractPresenter implements NotificationCleanSettingContract.Presenter {

    private static ThLogger LOG = ThLogger.forClass(NotificationCleanSettingPresenter.class);

    /**
     * Holds the subscriptions made by loadNotificationApps. A new one is created on each onTakeView.
     */
    private CompositeDisposable disposables;

    @Override
    protected final void onTakeView(Object contractView) {
        // A disposed CompositeDisposable immediately disposes anything added later, so a new one
        // is needed each time a view is attached.
        disposables = new CompositeDisposable();
    }

    @Override
    protected final void onDropView() {
        // Release every subscription held by the composite unless it is already disposed.
        // Subscriptions are released before the base class detaches the view.
        disposables.dispose();
    }

    @Override
    public final void loadNotificationApps(PackageManager packageManager) {
        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) this.view;
        if (view == null) {
            return;
        }

        // The loading state is shown synchronously, before the list is fetched.
        view.showLoading();
        LOG.debug("=> load Settings");

        // The package list is built on an io thread and delivered on the main thread.
        Observable<List<AppNotificationItem>> appListSingle = NotificationCleanHelper.getPackagesList(view.provideContext(), packageManager)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.observers.DisposableObserver<List<AppNotificationItem>> observer = new io.reactivex.observers.DisposableObserver<List<AppNotificationItem>>() {
                    @Override
                    public final void onError(Throwable e) {
                        LOG.error("=> load error, e: ", e);
                    }

                    @Override
                    public final void onNext(List<AppNotificationItem> itemList) {
                        // The view is reread at delivery time because it may have been dropped
                        // while the list was loading.
                        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) NotificationCleanSettingPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        LOG.debug("=> load Settings complete");
                        view.showNotificationApps(itemList);
                    }

                    @Override
                    public final void onComplete() {
                    }
                };
        // The observer is added to the composite so that onDropView can release a load still in
        // flight.
        appListSingle.subscribe(observer);
        disposables.add(observer);
    }

    @Override
    public final void toggleAppInterception(AppNotificationItem notification) {
        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) this.view;
        if (view == null) {
            return;
        }

        // Priority 0 becomes 1 and any other value becomes 0: for example, 0 turns into 1, while 1
        // or 2 turns into 0.
        boolean allow = notification.priority == 0;
        // The item changes in memory before the write, so it keeps the new value even when no row
        // is updated.
        notification.priority = allow ? 1 : 0;
        NotificationCleanConfigManager configManager = new NotificationCleanConfigManager(view.provideContext());
        ContentValues values = new ContentValues();
        values.put("intercept_type", Integer.valueOf(notification.priority));
        // Writes on the calling thread to the row whose package_name matches this app. update
        // returns the number of rows changed, so 0 means no config row matched the package.
        int update = configManager.dbHelper.getWritableDatabase()
                .update("notification_clean_config", values, "package_name=?", new String[]{notification.packageName});
        if (update > 0) {
            LOG.debug("=> update Config success");
        } else {
            LOG.debug("=> update Config failed");
        }
    }
}
