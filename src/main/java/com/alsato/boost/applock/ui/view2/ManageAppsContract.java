package com.alsato.boost.applock.ui.view2;

import android.content.Context;

import com.alsato.boost.applock.model.PackageItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

public interface ManageAppsContract {
    interface View2 extends BaseView {

        /**
         * Load apps and show them
         * @param apps list of all app
         * @param lockedApps set of locked app
         */
        void showApps(List<PackageItem> apps, Set<PackageItem> lockedApps);

        /**
         * The apps are loading: nothing can be enabled yet.
         */
        void disableEnableButton();

        Context getContext();
    }

    /**
     * Declares no methods. Data reaches the view only through showApps.
     */
    interface Presenter extends BasePresenter<View2> {

    }
}
