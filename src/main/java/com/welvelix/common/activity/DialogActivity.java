/*
 * Base activity that keeps dialog fragments working across pauses and configuration changes, on
 * top of the analytics hooks it inherits. It wraps its base context through LocaleUtils and
 * registers itself in ActivityStack from onCreate until onDestroy. It keeps paused, stopped and
 * destroyed flags current. A showDialog call made while paused is queued and replayed from
 * onResume through Handler posts, and tags saved in instance state are dismissed on resume.
 * Running ActivityAsyncTask objects survive recreation through the non-configuration instance and
 * are rebound to the new activity on restore.
 */
package com.welvelix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;

import com.welvelix.common.ActivityAsyncTask;
import com.welvelix.common.util.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DialogActivity extends TrackingActivity {

    /**
     * Running tasks keyed by name, handed to the next instance through
     * onRetainCustomNonConfigurationInstance and reattached in onRestoreInstanceState.
     */
    private HashMap<String, ActivityAsyncTask<?, ?, ?>> fragmentTasks = new HashMap<>();

    /**
     * Tags of dialog fragments to dismiss on the next resume, persisted in the instance-state
     * bundle under ToBeDismissedDialogFragment.
     */
    private ArrayList<String> dismissTags = new ArrayList<>();

    /**
     * True from onPause until onResume; while it is set, showDialog queues the show instead of
     * showing it.
     */
    public boolean paused = false;

    protected boolean stopped = false;

    private boolean destroyed = false;

    /**
     * When set, the next onResume recreates the activity and skips the queued shows and
     * dismissals.
     */
    private boolean needsRecreate = false;

    // Dialog shows requested while paused; they are run on the next resume
    private List<PendingShow> pendingShows = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        ActivityStack.getInstance().activities.add(this);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().activities.remove(this);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (needsRecreate) {
            recreate();
            return;
        }

        if (pendingShows != null) {
            for (final PendingShow show : pendingShows) {
                // Each replay is posted rather than run inline, so the show happens after onResume
                // returns. An entry leaves the list only when its post runs, after this loop has
                // finished iterating.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (show != null && show.callback != null) {
                            show.callback.execute();
                        }
                        DialogActivity.this.pendingShows.remove(show);
                    }
                });
            }
        }
        if (dismissTags != null && dismissTags.size() > 0) {
            for (String tag : dismissTags) {
                // An IllegalStateException from one dismiss skips only that tag; the list is
                // cleared afterwards either way.
                try {
                    DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag(tag);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                } catch (IllegalStateException e) {
                }
            }
            dismissTags.clear();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Holds tasks from the previous instance if it returned a SavedState; finished ones are
        // pruned, then each survivor gets this activity through setActivity.
        SavedState retained = (SavedState) super.getLastCustomNonConfigurationInstance();
        if (retained != null) {
            fragmentTasks = retained.fragments;
            removeFinishedTasks();
            for (String key : fragmentTasks.keySet()) {
                fragmentTasks.get(key).setActivity(this);
            }
        }
        // Can become null if the bundle lacks the key; onResume checks for null before using it.
        dismissTags = savedInstanceState.getStringArrayList("ToBeDismissedDialogFragment");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putStringArrayList("ToBeDismissedDialogFragment", dismissTags);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Final so subclasses cannot replace the task hand-off; returns null when there is no map.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        if (fragmentTasks == null) {
            return null;
        }
        removeFinishedTasks();
        SavedState ret = new SavedState();
        ret.fragments = fragmentTasks;
        ret.retained = null;
        return ret;
    }

    @Override
    @Deprecated
    public final Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    /**
     * Drops every task whose status is not RUNNING, so PENDING tasks go too. Keys are collected
     * first and removed in a second pass, so the map is never modified while its key set is being
     * iterated.
     */
    private void removeFinishedTasks() {
        if (fragmentTasks == null) {
            return;
        }
        List<String> removes = new ArrayList<>();
        for (String key : fragmentTasks.keySet()) {
            if (fragmentTasks.get(key).getStatus() != AsyncTask.Status.RUNNING) {
                removes.add(key);
            }
        }
        for (String key : removes) {
            fragmentTasks.remove(key);
        }
    }

    /**
     * Shows at once unless paused; otherwise wraps the show in a PendingShow whose callback runs
     * it on the next resume, and only that callback is read there.
     */
    public final void showDialog(final DialogFragment dialog, final String tag) {

        if (!paused) {
            dialog.show(getSupportFragmentManager(), tag);
        } else {
            final Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    dialog.show(DialogActivity.this.getSupportFragmentManager(), tag);
                }
            };
            final PendingShow pendingShow = new PendingShow();
            pendingShow.requestId = -1;
            pendingShow.resultCode = -1;
            pendingShow.intent = null;
            pendingShow.callback = new ResumeAction() {
                @Override
                public void execute() {
                    showRunnable.run();
                }
            };
            pendingShows.add(pendingShow);
        }
    }

    /**
     * Does nothing for a detached fragment; otherwise it dismisses with state loss allowed, so the
     * call also works after the state has been saved.
     */
    public static void dismissSafely(DialogFragment dialog) {
        if (dialog.isDetached()) {
            return;
        }
        dialog.dismissAllowingStateLoss();
    }

    public final void dismissDialogFragment(String tag) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            return;
        }
        dismissSafely(dialog);
    }

    private final class PendingShow {
        int requestId = -1;
        int resultCode = -1;
        Intent intent = null;
        ResumeAction callback;

    }

    public interface ResumeAction {

        void execute();
    }

    /**
     * On API 17 and later this defers to the platform; on earlier versions it reports the flag set
     * in onDestroy.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    private final class SavedState {
        HashMap<String, ActivityAsyncTask<?, ?, ?>> fragments;
        Object retained;
    }

}
