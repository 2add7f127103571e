/*
 * Drives junk cleaning for one group. startClean builds a JunkSizeCalculateTask from the view's
 * context, attaches the single shared listener and runs it through AsyncTaskUtils. The listener
 * adds each reported size to the saved-space setting and forwards it to the view as progress. When
 * the task signals its start, the listener shows the clean result. Dropping the view detaches that
 * listener and cancels the task.
 */
package com.alsato.boost.junkclean.ui.presenter;

import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.junkclean.model.JunkGroupIndex;
import com.alsato.boost.junkclean.scan.tasks.JunkSizeCalculateTask;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

public class CleanJunkPresenter extends AbstractPresenter<CleanJunkContract.View2>
        implements CleanJunkContract.Presenter {

    private JunkSizeCalculateTask cleanTask;
    private final JunkSizeCalculateTask.JunkSizeListener taskCallback = new JunkSizeCalculateTask.JunkSizeListener() {
        @Override
        public void onSizeFound(long size) {
            CleanJunkContract.View2 view = CleanJunkPresenter.this.view;
            if (view == null){
                return;
            }

            // Saved space is recorded only while a view is attached, because the context comes
            // from the view, and it is recorded before the progress update.
            CommonSettings.addSavedSpace(view.getContext(), size);

            view.showCleanProgress(size);
        }

        @Override
        public void onStart() {
            CleanJunkContract.View2 view = CleanJunkPresenter.this.view;
            if (view == null){
                return;
            }

            view.showCleanResult();
        }
    };

    @Override
    protected void onDropView() {
        if (cleanTask != null){
            cleanTask.listener = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public void startClean(JunkGroupIndex groupIndex) {
        CleanJunkContract.View2 view = this.view;
        if (view == null){
            return;
        }

        cleanTask = new JunkSizeCalculateTask(view.getContext(), groupIndex);
        cleanTask.listener = taskCallback;
        AsyncTaskUtils.execute(cleanTask, new Void[0]);
    }
}
