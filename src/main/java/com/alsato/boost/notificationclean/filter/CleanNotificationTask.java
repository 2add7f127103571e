/*
 * Runs NotificationCleanManager.cleanAllNotifications as a background task. Each per-notification
 * progress call is turned into publishProgress, and the listener is told when the task finishes.
 */
package com.alsato.boost.notificationclean.filter;

import android.content.Context;

import com.welvelix.common.task.RegisteredAsyncTask;

public final class CleanNotificationTask extends RegisteredAsyncTask {
    private final NotificationProgressCallback progressCallback = new NotificationProgressCallback() {
        @Override
        public final void onProgress(int progress) {
            // Progress values are zero-based cursor positions from the clean loop.
            CleanNotificationTask.this.publishProgress(new Integer[]{progress});
        }
    };
    public OnCleanCompleteListener listener;
    private NotificationCleanManager cleaner;

    @Override
    protected final void onPrepare() {
    }

    public CleanNotificationTask(Context context) {
        cleaner = NotificationCleanManager.getInstance(context);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // The progress value is read but never passed to the listener, whose only method is
        // onComplete.
        Integer progress = ((Integer[]) values)[0];
        if (listener != null) {
            progress.intValue();
        }
    }

    @Override
    protected final void onResult(Object result) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected final Object runTask() {
        // cleanAllNotifications returns null, so onResult does not use the result.
        return cleaner.cleanAllNotifications(progressCallback);
    }

    public interface OnCleanCompleteListener {
        public void onComplete();
    }
}
