package com.alsato.boost.appmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.appmanager.model.AppEntry;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

/**
 * MVP contract for the app manager screen.
 */
public interface AppManagerContract {

	interface AppManagerView extends MvpView {
		
		void showLoading();
		
		void hideLoading();
		
		void showApps(List<AppEntry> apps);
		
		void showEmptyView();
		
		void showError(String error);
		
		void setSortState(boolean dir, int type, int tab);
		
		Context getContext();

		void showAppList();

		void updateProgress(int progress, int total);

		void updateAppSize(String pkg, int progress);

		void showAppName(String name);
	}
	
	/**
	 * Selection operations take package names, the same keys AppSelectionListener uses.
	 */
	interface AppManagerPresenter extends BasePresenter {
		void selectApp(String pkg);
		
		void selectApps(Set<String> pkgs);
		
		void deselectApp(String pkg);
		
		void deselectApps(Set<String> pkgs);
		
		void deselectAll();
		
		void selectAll();
		
	}
}
