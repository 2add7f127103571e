/*
 * Declares what the per-app interception settings screen's view and presenter exchange. The view
 * shows loading and then a list of apps and supplies a Context. The presenter loads that list and
 * toggles one app's interception.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface NotificationCleanSettingContract {
    interface View2 extends BaseView {
        void showLoading();
        void showNotificationApps(List<AppNotificationItem> itemList);
        Context provideContext();
    }

    interface Presenter extends BasePresenter {
        /**
         * 加载带通知栏的应用
         */
        void loadNotificationApps(PackageManager packageManager);

        /**
         * The implementation flips the item's priority between 0 and 1 and stores it as that app's
         * intercept type.
         */
        void toggleAppInterception(AppNotificationItem notification);
    }
}
