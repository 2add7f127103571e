/*
 * Final step of app lock setup. After the user picks a pattern in the inherited pattern screen, it
 * saves the pattern and the chosen apps off the main thread, then turns app lock on and opens
 * AppLockMainActivity. The selected set travels from start to onCreate through TransientStore
 * under one key, and onSaveInstanceState puts it back so a recreated activity can pop it again.
 * The background SaveAppLockTask reports through a listener that onDestroy detaches before
 * cancelling the task, so a save that finishes after the screen is destroyed starts nothing.
 */
package com.alsato.boost.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockAlarmScheduler;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.PackageItem;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.task.RegisteredAsyncTask;
import com.welvelix.common.util.TransientStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InitLockPatternActivity extends ChooseLockPatternActivity {
    /**
     * Popped in onCreate; the save task skips the locked-app step when it is null.
     */
    private Set<PackageItem> selectedApps;
    /**
     * Held so onDestroy can detach and cancel a save that is still running.
     */
    private SaveAppLockTask saveTask;

    public static void start(Activity activity, Set<PackageItem> selectedApps) {
        Intent intent = new Intent(activity, InitLockPatternActivity.class);

        // The set is passed by key rather than as an intent extra; onCreate pops it with the same
        // key.
        TransientStore.getInstance().put(
                "init_applock_pattern://selected_apps",
                selectedApps
        );

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection unchecked
        selectedApps = ((Set<PackageItem>)
                TransientStore.getInstance().pop("init_applock_pattern://selected_apps"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Put the set back so a recreated screen can pop it again in onCreate.
        TransientStore.getInstance().put(
                "init_applock_pattern://selected_apps",
                selectedApps
        );
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before cancelling so onResult cannot start the next screen from
        // a destroyed activity.
        if (saveTask != null) {
            saveTask.listener = null;
            saveTask.cancel(true);
            saveTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected final void onPatternChosen(String pattern) {
        // Each chosen pattern starts a new task; the field keeps only the latest one.
        saveTask = new SaveAppLockTask(this, pattern, selectedApps);
        saveTask.listener = saveCompleteListener;
        AsyncTaskUtils.execute(saveTask, new Void[0]);
    }

    private final SaveAppLockTask.OnCompleteListener saveCompleteListener
            = new SaveAppLockTask.OnCompleteListener() {
        @Override
        public final void onComplete() {
            // Runs on completion of the background save: it enables app lock in the manager,
            // starts monitoring, then replaces this screen with the main app lock screen.
            final Context context = InitLockPatternActivity.this;
            AppLockManager.getInstance(context).setAppLockEnabled(true);
            AppLockManager.getInstance(context).startMonitor();

            Intent intent = new Intent(context, AppLockMainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Static so it holds no implicit reference to the activity; the only context it keeps is the
     * application context.
     */
    private static final class SaveAppLockTask extends RegisteredAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String pattern;
        private Set<PackageItem> selectedApps;
        OnCompleteListener listener;

        SaveAppLockTask(
                Context context,
                String pattern,
                Set<PackageItem> selectedApps) {
            super();
            this.context = context.getApplicationContext();
            this.pattern = pattern;
            this.selectedApps = selectedApps;
        }

        @Override
        protected final void onPrepare() {}

        /**
         * Stores the pattern first, then adds the selected package names as locked apps, and sets
         * the enabled flag last, so the flag is set only after the other steps have run.
         */
        @Override
        protected final Object runTask() {
            AppLockPasswords.setPatternPassword(context, pattern);

            if (selectedApps != null) {
                List<String> packageNames = new ArrayList<>(selectedApps.size());
                for (PackageItem packageItem : selectedApps) {
                    packageNames.add(packageItem.packageName);
                }

                AppLockManager appLockManager = AppLockManager.getInstance(context);
                // The alarm is scheduled only when addLockedApps returns more than zero; an empty
                // selection returns nothing positive here and schedules nothing.
                if (appLockManager.database.addLockedApps(packageNames) > 0) {
                    AppLockAlarmScheduler.schedule(appLockManager.appContext, 4);
                }
            }

            AppLockSettings.setAppLockEnabled(context, true);
            return null;
        }

        @Override
        protected final void onResult(Object o) {
            // The listener is null after onDestroy, so a save that completes for a destroyed
            // screen does nothing.
            if (listener != null) {
                listener.onComplete();
            }
        }

        public interface OnCompleteListener {
            void onComplete();
        }
    }
}
