/*
 * Defines the two sides of the similar photo screen. The presenter checks storage permissions,
 * starts a scan and deletes chosen photos. The view is told of permission results, scan and delete
 * progress, and the photo groups that result.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

/**
 * 相似照片清理MVP接口
 */
public interface SimilarPhotoContract {
    interface View extends BaseView {
        Context getContext();
        void setPermissionGranted(boolean granted);
        void onScanStarted();
        void onScanFinished();
        void onDeleteFinished();
        void showPhotoGroups(List<PhotoGroup> photoGroup);
        /**
         * Carries the final groups together with the total size the scan reports.
         */
        void showScanResult(List<PhotoGroup> photoGroup, long scannedSize);
        void showDeleteCount(int successCount);
        void showDeleteResult(List<PhotoGroup> photoGroup, long cleanedSize, int successCount);
        void showDeleteProgress(String photoName, int progress);
        void showScanProgress(int folderPathRes, int photoCount);
    }

    interface Presenter extends BasePresenter {
        void checkPermissions();
        void startScan();
        /**
         * Takes only the photos checked in the view; the presenter supplies the groups they came
         * from.
         */
        void deletePhotos(Set<PhotoItem> lastCheckedPhotos);
    }
}
