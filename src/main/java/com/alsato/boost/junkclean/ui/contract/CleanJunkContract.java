/*
 * Pairs the junk-cleaning view with a presenter that cleans one junk group. The presenter gets the
 * view's context to build its task and to record saved space.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.alsato.boost.junkclean.model.JunkGroupIndex;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public interface CleanJunkContract {
    interface View2 extends BaseView {
        Context getContext();
        void showCleanProgress(long clearedSize);
        void showCleanResult();
    }

    interface Presenter extends BasePresenter<View2> {
        void startClean(JunkGroupIndex groupIndex);
    }
}
