/*
 * Declares the MVP pair for the app manager screen: the View shows loading, app lists, backup
 * progress and results and carries out sharing and uninstalling, while the Presenter loads and
 * refreshes apps and backs up, shares or uninstalls them.
 */
package com.alsato.boost.appmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.appmanager.model.AppEntry;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;
import java.util.Set;

public interface AppManagerContract {

	interface View extends BaseView {
		
		void showLoading();
		
		void hideLoading();
		
		void showApps(List<AppEntry> apps);
		
		void showEmptyView();
		
		void shareText(String text);
		
		void showBackupResult(boolean success, int successCount, int totalCount);
		
		Context getContext();

		void showAppList();

		void updateProgress(int progress, int total);

		void showBackupProgressDialog(String taskId, int total);

		void uninstallApp(String pkg);
	}
	
	/**
	 * Operations take package names, the same keys AppSelectionListener uses.
	 */
	interface Presenter extends BasePresenter<View> {
		void backupApp(String pkg);
		
		/**
		 * Bulk forms take a set of packages, so each package appears once.
		 */
		void uninstallApps(Set<String> pkgs);
		
		void shareApp(String pkg);
		
		void backupApps(Set<String> pkgs);
		
		void refreshApps();
		
		void loadApps();
		
	}
}
