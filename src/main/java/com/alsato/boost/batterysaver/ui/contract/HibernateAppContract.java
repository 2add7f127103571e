/*
 * Declares the MVP pair for hibernating a set of apps: the presenter steps through them while the
 * view shows each app, takes a progress maximum and learns the close reason.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.alsato.boost.common.model.DigestSource;

import java.util.Set;

public interface HibernateAppContract {

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.BasePresenter {
        void hibernateApps(Set<DigestSource> appInfoList);
    }

    interface View2 extends com.welvelix.common.ui.mvp.view.BaseView {
        void showHibernatingApp(DigestSource digestSource);
        void setProgressMax(int max);
        void onDismissed(int closeReason);
        Context getContext();
    }
}
