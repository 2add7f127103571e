/*
 * Pairs a developer test view with a presenter that runs a test scan task and creates test files.
 * The view receives the reported paths and counts, and a signal when file creation ends.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

public interface JunkCleanDeveloperContract {
    interface View2 extends BaseView {
        Context getContext();
        void showTestFilePath(String path);
        void showTestFileCount(int count);
        void showTestFinished();
    }

    interface Presenter extends BasePresenter {
        void startTestTask();
        void createTestFiles();
    }
}
