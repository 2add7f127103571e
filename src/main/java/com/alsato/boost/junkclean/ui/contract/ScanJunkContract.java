/*
 * Pairs the junk-scanning view with a presenter that checks storage permission, runs the scan and
 * then gathers its results. The view receives the permission outcome, periodic progress,
 * completion and the final categories with their selected items.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;
import android.util.SparseArray;

import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

public interface ScanJunkContract {
    interface View2 extends BaseView {
        Context getContext();
        void onPermissionResult(boolean granted);
        /**
         * ScanJunkPresenter passes a fresh copy of its progress array each time, keyed by category
         * id.
         */
        void showScanProgress(SparseArray<ScanProgress> categoryProgresses);
        void showScanResults(List<JunkCategory> categories, Set<JunkItem> selectedItems);
        void showScanFinished();
    }

    interface Presenter extends BasePresenter {
        void requestStoragePermission();
        void startScan();
        void collectScanResults();
    }
}
