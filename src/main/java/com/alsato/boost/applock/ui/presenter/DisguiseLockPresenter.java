/*
 * Runs the disguise-lock list. onStart either starts a DisguiseLockTask that reports records
 * through a callback, or, while a disguise is still pending, runs an Rx chain that disguises every
 * locked app and then loads the records. Single-app changes run on plain threads that update the
 * database, schedule an alarm and post to a Handler. Bulk load and disable run as Rx chains on the
 * io scheduler and deliver on the main thread. Each path checks the view again at delivery, and
 * onStop and onDestroy release the task, the subscriptions and the queued posts.
 */
package com.alsato.boost.applock.ui.presenter;

import android.os.Handler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.task.DisguiseLockTask;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.config.AppLockAlarmScheduler;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.ui.view2.LockedItemContract;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;

public class DisguiseLockPresenter extends AbstractPresenter<LockedItemContract.View2> implements LockedItemContract.Presenter {
    static final ThLogger LOG = ThLogger.forClass(DisguiseLockPresenter.class);

    /**
     * Kept so onStop can detach and cancel the running task.
     */
    private DisguiseLockTask disguiseTask;
    private DisguiseLockTask.Callback disguiseLockCallback;

    private Handler handler;
    private Disposable startSubscription;
    /**
     * Each bulk subscription is held so a new call can dispose the previous one and onDestroy can
     * dispose what is left.
     */
    private Disposable loadDisguisedAppsSubscription;
    private Disposable disableDisguiseSubscription;

    AppLockManager lockManager;

    @Override
    protected void onTakeView(LockedItemContract.View2 view) {
        handler = new Handler();
        lockManager = AppLockManager.getInstance(view.getContext());
        // The callback is built once and attached to each new task; it checks the view because the
        // task can finish after the view is gone.
        disguiseLockCallback = new DisguiseLockTask.Callback() {
            @Override
            public void onLoaded(List<AppEntry> disguiseRecords) {
                LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                if (view == null) {
                    return;
                }
                view.showApps(disguiseRecords);
            }
        };
    }

    @Override
    protected void onStart() {
        final LockedItemContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // Once the first disguise is done, DisguiseLockTask loads the records and reports through
        // the callback; while it is pending, the Rx path below disguises every locked app first.
        if (!AppLockSettings.isDisguiseLockPending(view.getContext())) {
            // disguise lock apps
            disguiseTask = new DisguiseLockTask(view.getContext());
            // The callback is attached before execute so that a result cannot arrive with no
            // callback set.
            disguiseTask.callback = disguiseLockCallback;
            AsyncTaskUtils.execute(disguiseTask);
        } else {
            startSubscription = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    // disguiseAllApps returns how many apps it disguised, and this runs on the io
                    // scheduler.
                    int succeedCount = lockManager.disguiseAllApps();
                    LOG.debug("Disguise lock apps, succeed count: " + succeedCount);
                    emitter.onNext(succeedCount);
                    emitter.onComplete();
                }
            }).map(new Function<Integer, List<AppEntry>>() {
                @Override
                public List<AppEntry> apply(Integer integer) {
                    // A count of 0 skips the records query and yields an empty list; any positive
                    // count, such as 3, loads every lock record.
                    return integer > 0 ? lockManager.getLockRecords() : new ArrayList<AppEntry>();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<AppEntry>>() {
                        @Override
                        public void accept(List<AppEntry> disguiseRecords) {
                            LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                            if (view == null) {
                                return;
                            }

                            // Only a non-empty result clears the pending flag and turns the toggle
                            // on, so the next start takes the task path. An empty result leaves
                            // the flag set, and the next start runs the disguise again.
                            if (!CollectionUtils.isEmpty(disguiseRecords)) {
                                AppLockSettings.clearDisguiseLockPending(view.getContext());
                                view.showAppsAndTurnOnToggle(disguiseRecords);
                            } else {
                                view.showApps(disguiseRecords);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        if (disguiseTask != null) {
            // The callback is cleared before the cancel, and the field is nulled so a repeated
            // stop skips it.
            disguiseTask.callback = null;
            disguiseTask.cancel(true);
            disguiseTask = null;
        }

        // The start subscription is disposed here, while the bulk subscriptions live until
        // onDestroy.
        if (startSubscription != null && !startSubscription.isDisposed()) {
            startSubscription.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadDisguisedAppsSubscription != null && !loadDisguisedAppsSubscription.isDisposed()) {
            loadDisguisedAppsSubscription.dispose();
        }

        if (disableDisguiseSubscription != null && !disableDisguiseSubscription.isDisposed()) {
            disableDisguiseSubscription.dispose();
        }

        // This discards selectApp and deselectApp posts that are still queued.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void disguiseApp(final AppEntry app) {
        // With no view the thread is never started, so nothing is written.
        if (this.view == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLockManager manager = lockManager;
                boolean succeed = false;
                // A new entry carrying only the package name and the flag is written. A result
                // greater than 0 means a row changed, and only then is the alarm scheduled and the
                // view told.
                AppEntry entry = new AppEntry(app.packageName, true);
                if (manager.database.updateDisguise(entry) > 0) {
                    AppLockAlarmScheduler.schedule(manager.appContext, 13);
                    succeed = true;
                }
                if (succeed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                            if (view == null) {
                                return;
                            }
                            // The app is selected in the view only after its database row has
                            // changed.
                            view.selectApp(app);
                        }
                    });
                } else {
                    // A failure is only logged, and the view is not told.
                    LOG.error("Disguise lock app failed");
                }
            }
        }).start();
    }

    @Override
    public void undisguiseApp(final AppEntry app) {
        if (this.view == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLockManager manager = lockManager;
                boolean succeed = false;
                // The same path as disguiseApp with the flag false; success deselects the app in
                // the view.
                AppEntry entry = new AppEntry(app.packageName, false);
                if (manager.database.updateDisguise(entry) > 0) {
                    AppLockAlarmScheduler.schedule(manager.appContext, 13);
                    succeed = true;
                }
                if (succeed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                            if (view == null) {
                                return;
                            }
                            view.deselectApp(app);
                        }
                    });
                } else {
                    LOG.error("Disguise lock app failed");
                }
            }
        }).start();
    }

    @Override
    public void loadDisguisedApps() {
        // A load still in flight is disposed, so only the latest call can deliver.
        if (loadDisguisedAppsSubscription != null && !loadDisguisedAppsSubscription.isDisposed()) {
            loadDisguisedAppsSubscription.dispose();
        }

        loadDisguisedAppsSubscription = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // As on the pending path in onStart, this disguises every app before loading, but
                // it leaves the pending flag untouched.
                int succeedCount = lockManager.disguiseAllApps();
                LOG.debug("Disguise lock apps, succeed count: " + succeedCount);
                emitter.onNext(succeedCount);
                emitter.onComplete();
            }
        }).map(new Function<Integer, List<AppEntry>>() {
            @Override
            public List<AppEntry> apply(Integer integer) {
                return integer > 0 ? lockManager.getLockRecords() : new ArrayList<AppEntry>();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppEntry>>() {
                    @Override
                    public void accept(List<AppEntry> disguiseRecords) {
                        LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        // An empty result leaves the view's list unchanged, whereas onStart shows
                        // even an empty list.
                        if (!CollectionUtils.isEmpty(disguiseRecords)) {
                            view.showApps(disguiseRecords);
                        }
                    }
                });
    }

    @Override
    public void disableAllDisguise() {
        if (disableDisguiseSubscription != null && !disableDisguiseSubscription.isDisposed()) {
            disableDisguiseSubscription.dispose();
        }

        disableDisguiseSubscription = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                AppLockManager manager = lockManager;
                // Disguise is cleared on every entry at once, and the alarm is scheduled only when
                // at least one row changed.
                int succeedCount = manager.database.updateAllDisguise(false);
                if (succeedCount > 0) {
                    AppLockAlarmScheduler.schedule(manager.appContext, 13);
                }
                LOG.debug("Do not disguise lock apps, succeed count: " + succeedCount);
                emitter.onNext(succeedCount);
                emitter.onComplete();
            }
        }).map(new Function<Integer, List<AppEntry>>() {
            @Override
            public List<AppEntry> apply(Integer integer) {
                // A count of 0 yields an empty list, which the subscriber ignores, so the view
                // keeps its previous list.
                return integer > 0 ? lockManager.getLockRecords() : new ArrayList<AppEntry>();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppEntry>>() {
                    @Override
                    public void accept(List<AppEntry> disguiseRecords) {
                        LockedItemContract.View2 view = DisguiseLockPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        if (!CollectionUtils.isEmpty(disguiseRecords)) {
                            view.showApps(disguiseRecords);
                        }
                    }
                });
    }
}
