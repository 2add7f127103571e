package com.alsato.boost.shortcutboost.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Groups the presenter and view interfaces of the shortcut boost screen, which are bound together
 * through the MVP base classes.
 */
public interface ShortcutBoostContract
{

    interface ShortcutBoostPresenterContract extends BasePresenter
    {

        void startClean();
    }

    interface ShortcutBoostViewContract extends MvpView
    {

        void startBoostAnimation();

        /**
         * Only stores the result. It is displayed once the boosting animation reports that it has
         * finished.
         */
        void setCleanResult(boolean showAppCount, long freedSize, int appCount);

        void showAlreadyHealthy();

        Context getContext();
    }
}
