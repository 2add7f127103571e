/*
 * Loads the app list for the initial app-lock setup screen and hands it to the attached view.
 * onStart builds a RecommendedAppsLoader from the view's context, attaches the shared listener and
 * runs it asynchronously. Before loading, the listener disables the view's enable button. When
 * loading finishes it passes on the loaded packages and the set of already-locked ones. onDestroy
 * detaches the listener, cancels the task and drops the reference, and both callbacks read the
 * view at call time, doing nothing once it is null.
 */
package com.alsato.boost.applock.ui.presenter;

import com.alsato.boost.applock.business.task.RecommendedAppsLoader;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.view2.ManageAppsContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.List;
import java.util.Set;

public class InitAppLockPresenter extends AbstractPresenter<ManageAppsContract.View2> implements ManageAppsContract.Presenter {
    /**
     * The view is re-read on every callback because it can be detached while the load is still
     * running; with no view the result is dropped.
     */
    private RecommendedAppsLoader.Listener listener = new RecommendedAppsLoader.Listener() {
        @Override
        public final void onLoaded(List<PackageItem> packages, Set<PackageItem> lockPackageItems) {
            ManageAppsContract.View2 view2 = InitAppLockPresenter.this.view;
            if (view2 == null) {
                return;
            }
            view2.showApps(packages, lockPackageItems);
        }

        @Override
        public final void onPreExecute() {
            ManageAppsContract.View2 view2 = InitAppLockPresenter.this.view;
            if (view2 == null) {
                return;
            }
            view2.disableEnableButton();
        }
    };
    private RecommendedAppsLoader task;

    @Override
    protected final void onDestroy() {
        // The listener is cleared before cancel(true) interrupts the task, and the field is nulled
        // so a second onDestroy call does nothing.
        if (this.task != null) {
            RecommendedAppsLoader loadAppsTask = this.task;
            loadAppsTask.listener = null;
            loadAppsTask.cancel(true);
            this.task = null;
        }
    }

    @Override
    protected final void onStart() {
        ManageAppsContract.View2 view2 = this.view;
        // Without a view there is no context to build the loader from, so nothing is loaded and
        // task stays as it was.
        if (view2 != null) {
            this.task = new RecommendedAppsLoader(view2.getContext());
            RecommendedAppsLoader loadAppsTask = this.task;
            loadAppsTask.listener = this.listener;
            AsyncTaskUtils.execute(loadAppsTask, new Void[0]);
        }
    }
}
