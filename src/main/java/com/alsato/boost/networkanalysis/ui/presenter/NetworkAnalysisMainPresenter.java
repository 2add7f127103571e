/*
 * Drives the network analysis screen. Attaching a view builds a NetworkAnalysisTask, a permission
 * manager and a connectivity receiver, and dropping the view tears them down. startNetworkAnalysis
 * loads traffic stats on a background thread, then schedules the task's timer. The task's results
 * arrive in onResult, are posted to the main thread and go to the view with the last known
 * connection state. analysisRun, read and advanced under the presenter's lock, stops a load that
 * finishes after stopAnalysis from restarting the timer. onTakeView must run before the other
 * methods, since it creates the handler, the task and the permission manager.
 */
package com.alsato.boost.networkanalysis.ui.presenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSummary;
import com.alsato.boost.networkanalysis.speed.AnalysisTimerTask;
import com.alsato.boost.networkanalysis.speed.NetworkAnalysisTask;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisContract;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.Set;
import java.util.Timer;

public class NetworkAnalysisMainPresenter extends AbstractPresenter implements NetworkAnalysisContract.NetworkAnalysisPresenter, NetworkAnalysisTask.AnalysisCallback {
    private static final ThLogger logger = ThLogger.forClass(NetworkAnalysisMainPresenter.class);

    private NetworkAnalysisTask speedMonitor;
    /**
     * Starts true and is changed only by the connectivity receiver; onResult reads it when passing
     * a summary to the view.
     */
    private boolean networkConnected = true;
    private RuntimePermissionManager permissionChecker;
    private String[] requiredPermissions =
            {Manifest.permission.READ_PHONE_STATE};
    private Handler mainHandler;
    /** Advanced whenever the task is stopped, so a load started earlier does not schedule it. */
    private int analysisRun;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                    NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) NetworkAnalysisMainPresenter.this.view;
                    if (view == null) {
                        return;
                    }
                    String noConnectedText = view.getContext().getString(R.string.desc_no_network);
                    NetworkStatusHelper networkStatusHelper = NetworkStatusHelper.getInstance(context);
                    String currentDesc = networkStatusHelper.getCurrentNetworkName();
                    // Connection state comes from comparing the helper's current network name,
                    // ignoring case, with the localized no-network text; any other name counts as
                    // connected.
                    networkConnected = !noConnectedText.equalsIgnoreCase(currentDesc);
                    view.setNetworkName(currentDesc);
                }
            }
        }
    };
    /**
     * Forwards the outcome of a runtime permission request to the view, if one is still attached.
     */
    private final RuntimePermissionManager.ResultListener permissionCallback = new RuntimePermissionManager.ResultListener() {
        @Override
        public final void onResult(boolean hasPermission) {
            NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) NetworkAnalysisMainPresenter.this.view;
            if (view != null) {
                view.showPermissionState(hasPermission);
            }
        }
    };

    @Override
    protected final void onTakeView(Object baseView) {
        NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) baseView;
        super.onTakeView(view);
        // new Handler() binds to the calling thread's looper, so onTakeView must run on the main
        // thread for posted view updates to land there.
        mainHandler = new Handler();
        speedMonitor = new NetworkAnalysisTask(view.getContext());
        // This presenter becomes the task's callback; onDropView clears it again.
        speedMonitor.callback = this;
        permissionChecker = new RuntimePermissionManager(view.getContext(), R.string.title_network_analysis);
        permissionChecker.registerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the view's context, and onDropView unregisters it from
        // that same context.
        view.getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected final void onStop() {
        NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) this.view;
        if (view == null) {
            return;
        }
        // stopAnalysis advances the run number before canceling, so a load still in flight is
        // dropped instead of rescheduling.
        stopAnalysis();
        view.showAnalysisStopped();
    }

    /** Stops the task; a load started before this no longer schedules it. */
    private synchronized void stopAnalysis() {
        // startNetworkAnalysis compares its captured copy with this inside a block synchronized on
        // the presenter. Example: a start captures 0, a stop makes it 1, and the load then returns
        // without scheduling.
        analysisRun++;
        speedMonitor.cancel();
    }

    @Override
    protected final void onDropView() {
        NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) this.view;
        if (view == null) {
            return;
        }
        // The callback is cleared before stopping, so a result produced later does not reach this
        // presenter.
        speedMonitor.callback = null;
        stopAnalysis();
        view.getContext().unregisterReceiver(connectivityReceiver);
        permissionChecker.unregisterReceiver();
        // super.onDropView runs last, after both receivers are unregistered.
        super.onDropView();
    }

    @Override
    public final void checkPermissions() {
        NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) this.view;
        if (view == null) {
            return;
        }
        // If the permission is already held the view is told directly; otherwise the answer comes
        // back through permissionCallback.
        if (permissionChecker.hasPermissions(requiredPermissions)) {
            view.showPermissionState(true);
        } else {
            permissionChecker.requestPermissions(requiredPermissions, permissionCallback);
        }
    }

    @Override
    public final void startNetworkAnalysis() {
        final NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) this.view;
        if (view == null) {
            return;
        }
        logger.debug("==> startNetworkAnalysis");
        view.showAnalysisStarted();
        // Captures the current run number; if stopAnalysis runs before the load finishes, the
        // check below drops this load.
        final int run = analysisRun;

        // loadTrafficStats runs off the main thread; every view call from here is posted through
        // mainHandler.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The view captured at start is used here only for its context.
                NetworkSummary summary = NetworkStatusHelper.getInstance(view.getContext()).analyzer.loadTrafficStats();

                // The view is read again because it may have been dropped during the load. This
                // branch does not return, so the timer below is still scheduled with this summary.
                if (summary.apps == null || summary.apps.isEmpty()) {
                    final NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) NetworkAnalysisMainPresenter.this.view;
                    if (view == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            view.showEmptyState();
                        }
                    });
                }

                logger.debug("Init Summary speed" + summary.totalUploadBytes + " " + summary.totalDownloadBytes + " " + summary.uploadSpeed + " " + summary.downloadSpeed);
                // Checking the run number and scheduling sit in one block synchronized with
                // stopAnalysis, so a stop cannot fall between them.
                synchronized (NetworkAnalysisMainPresenter.this) {
                    if (run != analysisRun) {
                        return;
                    }
                    NetworkAnalysisTask task = NetworkAnalysisMainPresenter.this.speedMonitor;
                    // An existing timer is canceled first; a new Timer is created only if timer is
                    // null after that.
                    if (task.timer != null) {
                        task.cancel();
                    }
                    if (task.timer == null) {
                        task.timer = new Timer();
                    }
                    task.result = summary;
                    task.timerTask = new AnalysisTimerTask(task);
                    // Refresh every 2 seconds, starting after 1 second
                    if (task.timer != null) {
                        // Example: the first run comes at 1000 ms, then 3000 ms, 5000 ms and so
                        // on.
                        task.timer.schedule(task.timerTask, 1000L, 2000L);
                    }
                }
            }
        }).start();
    }

    @Override
    public final void onResult(final NetworkSummary summary, final Set<AppNetworkStats> apps) {
        // Each result is posted to mainHandler and the view is read there, so a view dropped in
        // the meantime just skips the update.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                NetworkAnalysisContract.NetworkAnalysisView view = (NetworkAnalysisContract.NetworkAnalysisView) NetworkAnalysisMainPresenter.this.view;
                if (view == null) {
                    return;
                }
                logger.debug("Current Summary speed" + summary.uploadSpeed + " " + summary.downloadSpeed);
                view.showSummary(networkConnected, summary, apps);
            }
        });
    }
}
