/*
 * Defines the two sides of the recycle bin screen. The view receives recycled photos grouped as
 * DaysLeftGroup lists, along with progress and results for restore and delete. The presenter
 * accepts reload, restore and delete requests.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.model.DaysLeftGroup;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

/**
 * 照片回收站MVP接口
 */
public interface PhotoRecycleBinContract {
    interface View extends BaseView {
        Context getContext();
        /**
         * Receives the whole list again on every reload; it is not an incremental update.
         */
        void showPhotos(List<DaysLeftGroup> daysLeftGroupList);
        void showDeleteProgress(String photoName, int progress);
        void showDeleteResult(int successCount);
        void showRestoreProgress(String photoName, int progress);
        void showRestoreResult(int successCount);
        void onDeleteCompleted();
        void onRestoreCompleted();
    }

    /**
     * Restore and delete take the chosen records as a Set, so a duplicate record is handled only
     * once.
     */
    interface Presenter extends BasePresenter {
        void reloadPhotos();
        void restorePhotos(Set<RecycledPhotoRecord> records);
        void deletePhotos(Set<RecycledPhotoRecord> records);
    }
}
