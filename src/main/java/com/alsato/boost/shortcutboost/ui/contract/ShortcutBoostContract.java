/*
 * Pairs the presenter and view interfaces of the one-tap boost screen. The view calls startClean;
 * the presenter answers through startBoostAnimation, setCleanResult or showAlreadyHealthy, and
 * uses getContext for system access.
 */
package com.alsato.boost.shortcutboost.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public interface ShortcutBoostContract
{

    interface ShortcutBoostPresenterContract extends BasePresenter<ShortcutBoostViewContract>
    {

        void startClean();
    }

    interface ShortcutBoostViewContract extends BaseView
    {

        void startBoostAnimation();

        void setCleanResult(boolean showAppCount, long freedSize, int appCount);

        void showAlreadyHealthy();

        Context getContext();
    }
}
