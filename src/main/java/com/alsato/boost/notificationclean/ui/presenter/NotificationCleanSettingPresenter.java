package com.alsato.boost.notificationclean.ui.presenter;

import android.content.ContentValues;
import android.content.pm.PackageManager;

import b.b.c_2;
import b.b.e.h.d_2;

import com.alsato.boost.notificationclean.db.NotificationCleanConfigManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanHelper;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.welvelix.common.Logger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

/**
 * 允许应用拦截通知
 */
public class NotificationCleanSettingPresenter extends AbstractPresenter implements NotificationCleanSettingContract.Presenter {

    private static Logger LOG = Logger.forClass(NotificationCleanSettingPresenter.class);

    /**
     * Holds the subscriptions made by loadNotificationApps. A new one is created on each bindView.
     */
    private b.b.b.a_2 disposables;

    @Override
    protected final void bindView(BaseView contractView) {
        super.bindView((NotificationCleanSettingContract.View2) contractView);
        disposables = new b.b.b.a_2();
    }

    @Override
    protected final void unbindView() {
        b.b.b.a_2 disposables = this.disposables;
        // Release every subscription held by the composite unless it is already disposed
        dispose:
        if (!disposables.b_4) {
            d_2<b.b.b.b_2> resources;
            // The flag is checked again under the lock and the set is detached there. This way
            // only one caller releases it, and the release happens outside the lock.
            synchronized (disposables) {
                if (disposables.b_4) {
                    break dispose;
                }
                resources = disposables.a;
                disposables.a = null;
            }
            b.b.b.a_2.a(resources);
        }
        // Subscriptions are released before the base class detaches the view.
        super.unbindView();
    }

    @Override
    public final void loadNotificationApps(PackageManager packageManager) {
        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) attachedView;
        if (view == null) {
            return;
        }

        // The loading state is replaced only on success. The error path just logs.
        view.showLoading();
        LOG.debug("=> load Settings");

        c_2<List<AppNotificationItem>> appListSingle = NotificationCleanHelper.getPackagesList(view.provideContext(), packageManager)
                .b(b.b.h.a_2.c())
                .a(b.b.a.b.a_2.a());
        b.b.f.a_2<List<AppNotificationItem>> observer = new b.b.f.a_2<List<AppNotificationItem>>() {
                    @Override
                    public final void a(Throwable e) {
                        LOG.error("=> load error, e: ", e);
                    }

                    @Override
                    public final void b_(List<AppNotificationItem> itemList) {
                        // The view is read again because the result can arrive after the view has
                        // detached.
                        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) attachedView;
                        if (view == null) {
                            return;
                        }

                        LOG.debug("=> load Settings complete");
                        view.showNotificationApps(itemList);
                    }

                    @Override
                    public final void l_() {
                    }
                };
        // The observer is added to the composite so that unbindView can release a load still in
        // flight.
        appListSingle.a(observer);
        disposables.a(observer);
    }

    @Override
    public final void toggleAppInterception(AppNotificationItem notification) {
        NotificationCleanSettingContract.View2 view = (NotificationCleanSettingContract.View2) attachedView;
        if (view == null) {
            return;
        }

        // Priority 0 becomes 1 and any other value becomes 0, for example 2 → 0. The in-memory
        // item changes before the write and is not reverted if the write fails.
        boolean allow = notification.priority == 0;
        notification.priority = allow ? 1 : 0;
        NotificationCleanConfigManager configManager = new NotificationCleanConfigManager(view.provideContext());
        ContentValues values = new ContentValues();
        values.put("intercept_type", Integer.valueOf(notification.priority));
        int update = configManager.dbHelper.getWritableDatabase()
                .update("notification_clean_config", values, "package_name=?", new String[]{notification.packageName});
        if (update > 0) {
            LOG.debug("=> update Config success");
        } else {
            LOG.debug("=> update Config failed");
        }
    }
}
