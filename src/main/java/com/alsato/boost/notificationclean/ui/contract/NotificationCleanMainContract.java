/*
 * Declares what the main junk-notification screen's view and presenter exchange. The view shows a
 * cursor of stored notifications, reacts to clean completion and finish, and supplies a Context.
 * The presenter loads notifications, starts a clean and changes an app's intercept type.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;

import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface NotificationCleanMainContract {


    interface View2 extends BaseView {

        void showNotificationInfo(JunkNotificationCursor cursor);
        void showCleanComplete();
        void onCleanFinished();
        Context provideContext();
    }

    interface Presenter extends BasePresenter {

        /**
         * 获取通知缓存的信息
         */
        void loadNotifications();

        /**
         * 开始清理垃圾通知
         */
        void cleanNotifications();

        /**
         * The implementing presenter forwards both values unchanged, with a first argument of
         * false, and reports the boolean result to the view.
         */
        void setInterceptType(String packageName, int type);
    }
}
